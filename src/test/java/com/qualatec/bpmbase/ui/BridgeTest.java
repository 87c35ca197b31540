/*
 * Tests the page's JavaScript bridge: toasts and argument checks, the progress dialog, stored
 * login info, launched intents, the installed-app check, device info, and how a finished page
 * affects later connectivity changes.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the page and its JavaScript bridge. */
public class BridgeTest extends AppTestBase {

    @Test
    public void toastsAndEmptyArguments() {
        MainActivity.JsBridge bridge = bridge(startOnline());
        bridge.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // An empty argument is refused with the error toast instead of showing an empty one.
        bridge.showToast("");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // Reset between calls so each assertion sees a toast from the call just before it, not a
        // leftover one.
        ShadowToast.reset();
        bridge.marketDownload("");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // null is refused the same way as an empty string.
        bridge.startIntent(null);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressDialogShowsAndCloses() {
        MainActivity.JsBridge bridge = bridge(startOnline());
        bridge.showProgressDialog("请稍候");
        // Idled so that any dialog work posted to the UI thread has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请稍候", dialog.getContentView().getText().toString());
        bridge.closeProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginInfoIsKeptUnlessEmpty() {
        MainActivity.JsBridge bridge = bridge(startOnline());
        bridge.storageLoginInfoStr("{\"user\":\"a\"}");
        // An empty string doesn't overwrite the stored login info.
        bridge.storageLoginInfoStr("");
        assertEquals("{\"user\":\"a\"}", bridge.getLoginInfoStr());
    }

    @Test
    public void intentsAndMarketLinks() {
        MainActivity activity = startOnline();
        bridge(activity).startIntent("tel:123");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("tel:123"), intent.getData());
        bridge(activity).marketDownload("com.example.app");
        assertEquals(Uri.parse("market://details?id=com.example.app"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void installedAppCheck() {
        MainActivity.JsBridge bridge = bridge(startOnline());
        // The app under test is installed in Robolectric's package manager; an unknown package is
        // not.
        assertTrue(bridge.isAppAvilible("com.bpm.hnlt"));
        assertFalse(bridge.isAppAvilible("com.example.absent"));
    }

    @Test
    public void mobileInfo() throws Exception {
        JSONObject info = new JSONObject(bridge(startOnline()).getMobileInfo());
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Screen size is reported as width, "x", height, taken from the system display metrics,
        // e.g. "1080x1920".
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, info.getString("screenWH"));
        assertTrue(info.getString("systemVersion").startsWith("Android "));
        assertTrue(info.has("deviceId"));
        assertTrue(info.has("deviceModel"));
        assertFalse(info.getString("userAgent").isEmpty());
    }

    @Test
    public void finishedPageIsNotReloadedByTheNetwork() {
        MainActivity activity = startOnline();
        // Calling onPageFinished directly closes the dialog shown while the page loaded.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url("/bpm/page"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.webView.loadUrl("about:blank");
        // Once the page has finished, a new connection must not reload the start address, so the
        // last URL stays about:blank.
        connectivity(true);
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
