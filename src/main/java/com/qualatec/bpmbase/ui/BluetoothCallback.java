/*
 * Forwards GATT events of a connected BLE device to the page through the bridge: connection
 * changes and characteristic notifications become JSON calls of page functions.
 */
package com.qualatec.bpmbase.ui;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import org.json.JSONException;
import org.json.JSONObject;

class BluetoothCallback extends BluetoothGattCallback {

    final BaseJsBridge bridge;

    BluetoothCallback(BaseJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
        // Service discovery starts only after a connection, but the page is told of every state
        // change, connected or not, keyed by the device address.
        if (connected) {
            gatt.discoverServices();
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceId", gatt.getDevice().getAddress());
            obj.put("connected", connected);
            bridge.callPage("onBLEConnectionStateChange", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, with negative bytes shown unsigned, so {10,
        // -1} gives "0aff".
        for (byte b : characteristic.getValue()) {
            hex.append(String.format("%02x", b));
        }
        try {
            JSONObject obj = new JSONObject();
            // The UUIDs are put as objects and serialized through their toString form.
            obj.put("serviceId", characteristic.getService().getUuid());
            obj.put("characteristicId", characteristic.getUuid());
            obj.put("value", hex.toString());
            bridge.callPage("onBLECharacteristicValueChange", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
