/*
 * Tests reading the start address from a QR code. With an empty saved address, MainActivity starts
 * ScanActivity for a result. The test builds that screen from the request and pushes a made-up
 * preview frame through the shadow camera's preview callback. It then checks whether the scanner
 * finishes with RESULT_OK and whether MainActivity loads the decoded URL. startScanner fills the
 * mainActivity and scanRequest fields, so it must run first in each test.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qualatec.bpmbase.util.PrefsUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 10: the start address read from a QR code. */
public class ScanTest extends AppTestBase {

    private MainActivity mainActivity;
    /**
     * Handed back to receiveResult so that the result matches the request MainActivity made.
     */
    private Intent scanRequest;

    private ScanActivity startScanner() {
        // With an empty "bpm_address", the start is expected to go to the scanner instead of
        // loading a page.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "bpm_address", "");
        mainActivity = start(new Intent());
        scanRequest = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scanRequest.getComponent().getClassName());
        // setup() drives ScanActivity through its start-up, after which the tests use its camera
        // field.
        return Robolectric.buildActivity(ScanActivity.class, scanRequest).setup().get();
    }

    /** an NV21 frame of the preview size, white, with the code drawn in its luminance plane */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luminance bytes, then interleaved chroma at a quarter of that
        // count for each of the two channels. For example, 640x480 gives 307200 + 153600 = 460800
        // bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Also fills the chroma bytes. The code is drawn only into the first width*height bytes.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // Encoding at the preview size makes the code, with its quiet margin, fill the whole
            // frame. A set bit marks a dark module.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    if (code.get(x, y)) {
                        // Row-major index into the luminance plane. A dark module becomes 0, black
                        // on the white fill.
                        data[y * size.width + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void scannedAddressIsLoaded() throws Exception {
        ScanActivity scan = startScanner();
        // The frame is delivered at once. A readable code is expected to finish the scanner in
        // this same call.
        shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, url("/bpm/page")));
        assertTrue(scan.isFinishing());
        ShadowActivity shadow = shadowOf(scan);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Returns the scanner's result intent to MainActivity, which should load the URL it
        // carries.
        shadowOf(mainActivity).receiveResult(scanRequest, Activity.RESULT_OK, shadow.getResultIntent());
        assertEquals(url("/bpm/page"), shadowOf(mainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        ScanActivity scan = startScanner();
        // A null text leaves the frame plain white, so nothing decodes and the scanner must keep
        // running.
        shadowOf(scan.camera).invokePreviewCallback(frame(scan.camera, null));
        assertFalse(scan.isFinishing());
    }
}
