/*
 * Tests the page's Bluetooth bridge under Robolectric: bonded, discovered and scanned devices
 * reaching the page; connecting, writing and notifications on a GATT characteristic; a disabled
 * adapter; and decoding of escape() text.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import com.qualatec.bpmbase.util.StringCodec;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** Job 11: Bluetooth from the page. */
public class BluetoothTest extends AppTestBase {

    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The exact URL that callPage builds for the device set up below.
     */
    private static final String FOUND = "javascript:onBluetoothDeviceFound('{\"name\":\"秤\",\"address\":\"" + ADDRESS + "\"}')";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private MainActivity activity;
    private BluetoothDevice device;

    /**
     * Sets up a named shadow device, the adapter's enabled state and its bonded set before the
     * activity starts, then returns the registered bridge.
     */
    private MainActivity.JsBridge startWithBluetooth(boolean enabled) {
        device = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(device).setName("秤");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(enabled);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        activity = startOnline();
        return bridge(activity);
    }

    private String page() {
        // Idles first because callPage posts the load to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void bondedDiscoveredAndScannedDevicesReachThePage() {
        MainActivity.JsBridge bridge = startWithBluetooth(true);
        // Bonded devices come back as a JSON array of name and address objects.
        assertEquals("[{\"name\":\"秤\",\"address\":\"" + ADDRESS + "\"}]", bridge.getBluetoothBonded());

        bridge.startDiscovery();
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals(FOUND, page());
        bridge.stopDiscovery();
        // Stopping twice checks that a second stop, with no discovery running, passes without an
        // exception.
        bridge.stopDiscovery();

        // Resets the last URL, so the next assertion proves the scan path reported the device
        // rather than the earlier broadcast.
        activity.webView.loadUrl("about:blank");
        bridge.startScan();
        // Calls the scan callback the bridge registered with the LE scanner directly.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(device, null, 0, 0));
        assertEquals(FOUND, page());
    }

    @Test
    public void connectedDeviceIsWrittenAndNotifies() throws Exception {
        MainActivity.JsBridge bridge = startWithBluetooth(true);
        bridge.connectDevice(ADDRESS);
        // The bridge keeps its connection in a private gatt field, which is read by reflection to
        // drive the shadow.
        Field field = MainActivity.JsBridge.class.getDeclaredField("gatt");
        field.setAccessible(true);
        BluetoothGatt gatt = (BluetoothGatt) field.get(bridge);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.randomUUID(), 0);
        characteristic.addDescriptor(descriptor);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);

        // Reporting the connection makes the callback start service discovery and tell the page,
        // so the discoverable service is listed afterwards.
        shadowOf(gatt).notifyConnection(ADDRESS);
        assertEquals("javascript:onBLEConnectionStateChange('{\"deviceId\":\"" + ADDRESS + "\",\"connected\":true}')", page());
        assertEquals("[{\"serviceId\":\"" + SERVICE + "\",\"characteristicIds\":[\"" + CHARACTERISTIC + "\"]}]",
                bridge.getBLEDeviceServices());

        bridge.writeBLECharacteristicValue(SERVICE.toString(), CHARACTERISTIC.toString(), new byte[] { 7, 8 });
        assertArrayEquals(new byte[] { 7, 8 }, shadowOf(gatt).getLatestWrittenBytes());
        // escape() text is decoded before writing: %01 and %FF give bytes 1 and 255, and the plain
        // A gives 65.
        bridge.writeBLECharacteristicEnValue(SERVICE.toString(), CHARACTERISTIC.toString(), "%01%FFA");
        assertArrayEquals(new byte[] { 1, (byte) 255, 65 }, shadowOf(gatt).getLatestWrittenBytes());

        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        bridge.notifyBLECharacteristicValueChange(SERVICE.toString(), CHARACTERISTIC.toString());
        // Enabling notifications writes the standard enable value into the characteristic's
        // descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());

        characteristic.setValue(new byte[] { 10, (byte) 255 });
        // Delivers a change through the callback the bridge connected with; the value {10, 255}
        // should reach the page as "0aff".
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertEquals("javascript:onBLECharacteristicValueChange('{\"serviceId\":\"" + SERVICE
                + "\",\"characteristicId\":\"" + CHARACTERISTIC + "\",\"value\":\"0aff\"}')", page());
    }

    @Test
    public void bluetoothOff() {
        MainActivity.JsBridge bridge = startWithBluetooth(false);
        // With the adapter off, the bridge reports it disabled and returns an empty list even
        // though a device is bonded.
        assertFalse(bridge.isBluetoothEnable());
        assertEquals("[]", bridge.getBluetoothBonded());
    }

    @Test
    public void javaScriptEscapesAreUndone() {
        // The %u and %XX escapes decode, while the incomplete %2 and the invalid %zz stay as
        // written.
        assertEquals("中A b%2%zz", StringCodec.decode("%u4E2D%41%20b%2%zz"));
    }
}
