/*
 * When any page finishes loading, closes the progress dialog and clears showLoading; BridgeTest
 * checks that a later reconnect then loads nothing.
 */
package com.qualatec.bpmbase.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageWebViewClient extends WebViewClient {

    final MainActivity activity;

    PageWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.dismissProgressDialog();
        activity.showLoading = false;
    }
}
