/*
 * Receiver for classic Bluetooth discovery: each ACTION_FOUND broadcast's device goes to the
 * bridge, which reports it to the page; other actions are ignored.
 */
package com.qualatec.bpmbase.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FoundDeviceReceiver extends BroadcastReceiver {

    final BaseJsBridge bridge;

    FoundDeviceReceiver(BaseJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            bridge.deviceFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    }
}
