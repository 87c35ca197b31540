/*
 * Shared base for the page bridge that turns native events into calls of global JavaScript
 * functions in the WebView.
 */
package com.qualatec.bpmbase.ui;

import android.bluetooth.BluetoothDevice;

import org.json.JSONException;
import org.json.JSONObject;

class BaseJsBridge {

    final MainActivity activity;

    BaseJsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 在UI线程中调用页面的JS函数
     */
    final void callPage(String function, JSONObject arg) {
        // The JSON text goes in as a single-quoted string, e.g.
        // javascript:onBluetoothDeviceFound('{"name":…}'), so the page parses it itself. The load
        // is posted to the UI thread, where WebView must be used, so callers on other threads can
        // use this.
        String js = "javascript:" + function + "('" + arg + "')";
        activity.runOnUiThread(() -> activity.webView.loadUrl(js));
    }

    final void deviceFound(BluetoothDevice device) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", device.getName());
            jsonObject.put("address", device.getAddress());
            callPage("onBluetoothDeviceFound", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
