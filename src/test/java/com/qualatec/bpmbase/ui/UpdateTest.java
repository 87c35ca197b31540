/*
 * Tests the app's update check against answers served from the test base. Each path maps to a
 * status and body pair, and requests records the paths the app asked for. A version answer with a
 * newer versionNumber makes an AlertDialog appear. Its positive button downloads the APK from the
 * given URL into PathUtil's "/appPackage/" folder and starts a view intent on a FileProvider Uri.
 * The check and the download run off the main thread, so each step waits with waitUntil before it
 * checks.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bpm.hnlt.R;
import com.qualatec.bpmbase.PathUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: version check, new-version dialog, APK download and install. */
public class UpdateTest extends AppTestBase {

    /**
     * The path the app asks for the current version.
     */
    private static final String VERSION_PATH = "/twbpm/erweima/getVersion.jsp";

    private MainActivity startWithVersion(String version) throws Exception {
        // The body's URL points at "/app.apk" on the same test server.
        answers.put(VERSION_PATH, new Object[] { 200, ("{\"versionNumber\":\"" + version + "\",\"URL\":\""
                + url("/app.apk") + "\",\"ISMUSTUPDATE\":\"0\"}").getBytes() });
        MainActivity activity = startOnline();
        // Waits until the new-version dialog has taken the loading dialog's place as the latest
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return activity;
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        // Arbitrary bytes, compared byte for byte with the saved file after the download.
        byte[] apk = { 'P', 'K', 3, 4, 1, 2 };
        answers.put("/app.apk", new Object[] { 200, apk });
        MainActivity activity = startWithVersion("1.0.6");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((android.widget.TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The download is saved as BPM_<version>.apk in the "/appPackage/" folder.
        File file = new File(PathUtil.getPath("/appPackage/") + "BPM_1.0.6.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Installation goes through a content Uri from this FileProvider authority rather than a
        // file Uri.
        assertEquals(FileProvider.getUriForFile(activity, "com.bpm.hnlt.provider", file), install.getData());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // 1.0.5 counts as the current version here, so no dialog is expected.
        answers.put(VERSION_PATH, new Object[] { 200, "{\"versionNumber\":\"1.0.5\"}".getBytes() });
        startOnline();
        waitUntil(() -> requests.containsKey(VERSION_PATH));
        // Gives the app time to handle the answer once the request was seen. Without the pause,
        // the check below could run before a dialog had any chance to appear.
        Thread.sleep(300);
        waitUntil(() -> true);
        // The latest dialog is still the loading MaterialDialog, so no new-version dialog was
        // shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void failedDownloadToasts() throws Exception {
        // No answer is registered for "/app.apk" in this test, and the test expects the download
        // to fail with a toast.
        startWithVersion("1.0.6");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "下载失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Checked again after the wait, so a wait that gave up still fails here and shows the
        // actual toast text.
        assertEquals("下载失败,请重试", ShadowToast.getTextOfLatestToast());
    }
}
