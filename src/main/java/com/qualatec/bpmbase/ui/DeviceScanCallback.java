/*
 * Passes each BLE scan result's device to the bridge, which reports it to the page the same way as
 * classic discovery.
 */
package com.qualatec.bpmbase.ui;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class DeviceScanCallback extends ScanCallback {

    final BaseJsBridge bridge;

    DeviceScanCallback(BaseJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        bridge.deviceFound(result.getDevice());
    }
}
