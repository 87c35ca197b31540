/*
 * Tests attachment download and document editing through the page. Files land in the document
 * folder, carry the page's cookies and open in a viewer. Edited documents go back to the page as
 * Base64 while an upload dialog waits for the page's answer.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.bpm.hnlt.R;
import com.qualatec.bpmbase.PathUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: attachment download, document editing. */
public class DocumentTest extends AppTestBase {

    private static String message(Dialog dialog) {
        // Reads the text of an alert dialog's standard message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void attachmentIsSavedWithTheCookieAndOpened() throws Exception {
        answers.put("/download", new Object[] { 200, "附件".getBytes() });
        MainActivity activity = startOnline();
        String url = url("/download?filenum=7&x=1");
        // The WebView cookie set for the download URL should be sent with the download request.
        CookieManager.getInstance().setCookie(url, "JSESSIONID=abc");

        // Simulates the WebView starting a download. The file name comes from Content-Disposition,
        // and the saved name puts the filenum parameter before the extension, so a.txt becomes
        // a7.txt.
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart(url, "ua", "attachment; filename=\"a.txt\"", "text/plain", 6);
        // The download runs in the background, so the test waits until the viewer intent has been
        // started.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        File file = new File(PathUtil.getDirPath("/document/") + "a7.txt");
        assertArrayEquals("附件".getBytes(), Files.readAllBytes(file.toPath()));
        assertTrue(requests.get("/download").contains("JSESSIONID=abc"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void attachmentWithoutFileNameIsRefused() throws Exception {
        MainActivity activity = startOnline();
        shadowOf(activity.webView).getDownloadListener()
                .onDownloadStart(url("/download?filenum=8"), "ua", "attachment", "text/plain", 6);
        // Gives any background request time to reach the server before the test checks that none
        // was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a filename in Content-Disposition, an error dialog is shown and nothing is
        // downloaded.
        assertEquals("解析错误，下载失败", message(ShadowDialog.getLatestDialog()));
        assertFalse(requests.containsKey("/download"));
    }

    private File editAndConfirm(MainActivity activity) throws Exception {
        answers.put("/doc", new Object[] { 200, "原稿".getBytes() });
        // editFile takes the file name, a label that appears in the confirm message, and the
        // download URL.
        bridge(activity).editFile("b.docx", "正文", url("/doc"));
        // Waits for the confirm dialog, which follows the download and the viewer intent.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        File file = new File(PathUtil.getDirPath("/document/") + "b.docx");
        assertArrayEquals("原稿".getBytes(), Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("烦请确认已完成对正文的编辑"));
        return file;
    }

    @Test
    public void editedDocumentGoesToThePageUntilItAnswers() throws Exception {
        MainActivity activity = startOnline();
        File file = editAndConfirm(activity);
        // New content makes the file differ from the download, as it would after an edit in the
        // viewer.
        Files.write(file.toPath(), "已编辑".getBytes());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends the whole file to the page's upFile function as unwrapped Base64.
        assertEquals("javascript:upFile('" + Base64.encodeToString("已编辑".getBytes(), Base64.NO_WRAP) + "')",
                shadowOf(activity.webView).getLastLoadedUrl());
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertTrue(uploading.isShowing());

        // Status 0 from the page closes the upload dialog, hides the progress bar and shows the
        // page's message as a toast.
        bridge(activity).upFileRlt(0, "上传成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uploading.isShowing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb).getVisibility());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unchangedDocumentAsksToSaveFirst() throws Exception {
        MainActivity activity = startOnline();
        editAndConfirm(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming with the file left as downloaded brings a second dialog asking the user to
        // save first, instead of uploading.
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("您编辑的正文没有保存"));
    }

    @Test
    public void fileNameLeavingTheDocumentFolderIsNotDownloaded() throws Exception {
        MainActivity activity = startOnline();
        // A name with .. would resolve outside the document folder, so no request may reach the
        // server.
        bridge(activity).editFile("../x", "正文", url("/doc"));
        Thread.sleep(300);
        assertFalse(requests.containsKey("/doc"));
    }
}
