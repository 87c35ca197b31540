/*
 * Tests how MainActivity's WebChromeClient answers the page's file-chooser request. Each test
 * opens the chooser with choose, then picks a list entry or the cancel button. It feeds a result
 * back and checks the Uri array given to the callback. That callback is answer::set, so the shared
 * answer field holds the latest answer, and null means none has arrived yet. The camera and album
 * entries go through PhotoActivity, which picker builds from the intent the app started. The "any
 * file" entry is started for a result by MainActivity itself. choose must run before picker,
 * because picker takes the next started intent.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.finalteam.galleryfinal.PhotoActivity;

import com.bpm.hnlt.R;
import com.qualatec.bpmbase.PathUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: the page's file chooser: camera, album, any file, cancel. */
public class FileChooserTest extends AppTestBase {

    /**
     * Written only by the chooser callback. Tests set it back to null so that a second answer
     * would show up as non-null.
     */
    private final AtomicReference<Uri[]> answer = new AtomicReference<>();

    /** opens the chooser as the WebView does and picks list item which (-1: the cancel button) */
    private MainActivity choose(int which) {
        MainActivity activity = startOnline();
        // The file-chooser params are passed as null, as this test needs none. The method
        // reference answer::set takes the place of the WebView's value callback.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, answer::set, null);
        // The chooser must be the most recent dialog and a support AlertDialog, or the cast fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择图片来源", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // A which of -1 clicks the dialog's positive button, which acts as cancel here. Any other
        // value clicks that list position, using the same value for position and id. The tests use
        // 0 for the camera, 1 for the album and 2 for any file.
        if (which < 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            dialog.getListView().performItemClick(null, which, which);
        }
        // Runs the work posted to the main thread, so started activities and answers are recorded
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** the picker screen that the app started, with the intent it started in turn */
    private PhotoActivity picker(String expectedAction) {
        // The picker's start is looked up on the application's shadow, not on MainActivity's.
        // getNextStartedActivity also removes it from the queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs PhotoActivity.onCreate, which starts the system camera or picker.
        // peekNextStartedActivity leaves that intent queued, so callers can still take it with
        // getNextStartedActivity.
        PhotoActivity picker = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        assertEquals(expectedAction, shadowOf(picker).peekNextStartedActivity().getAction());
        return picker;
    }

    @Test
    public void anyFile() {
        MainActivity activity = choose(2);
        // Taking this intent lets the test hand the same request back to receiveResult, which
        // delivers the result to the matching request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        Uri picked = Uri.parse("content://docs/1");
        // the screen may be restarted before the result arrives
        getInstrumentation().callActivityOnRestart(activity);
        // A single data Uri in the result should come back as a one-element array.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[] { picked }, answer.get());
    }

    @Test
    public void cancelAnswersOnce() {
        MainActivity activity = choose(-1);
        // Cancel answers with a one-element array holding Uri.EMPTY, not with null.
        assertArrayEquals(new Uri[] { Uri.EMPTY }, answer.get());
        // Clearing the field lets the restart below show whether the callback is called a second
        // time.
        answer.set(null);
        getInstrumentation().callActivityOnRestart(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer.get());
    }

    @Test
    public void albumGivesSeveralImages() throws Exception {
        choose(1);
        PhotoActivity picker = picker(Intent.ACTION_GET_CONTENT);
        // Two clip items. PhotoActivity reads every clip item and copies up to its max, so an
        // answer of length 2 shows the album allowed at least two.
        ClipData clip = ClipData.newRawUri("", image("a.jpg"));
        clip.addItem(new ClipData.Item(image("b.jpg")));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the system picker's result to PhotoActivity.onActivityResult. No looper idle
        // follows, so the check expects the answer during receiveResult itself.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals(2, answer.get().length);
        assertNotNull(answer.get()[1]);
    }

    /**
     * Writes three bytes into the cache dir so that opening the file Uri has content to copy. A
     * file that cannot be read is skipped by PhotoActivity and yields no entry.
     */
    private static Uri image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        return Uri.fromFile(file);
    }


    @Test
    public void cameraPhotoAndCancelledCapture() throws Exception {
        choose(0);
        PhotoActivity picker = picker(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output Uri is expected to point into the app's "/Temporary/" folder.
        assertTrue(output.getPath().contains("/Temporary/"));
        // Acts as the camera app, writing one byte into the file whose name ends the output Uri.
        Files.write(new File(PathUtil.getPath("/Temporary/"), output.getLastPathSegment()).toPath(), new byte[] { 1 });
        // A camera result carries no data. PhotoActivity answers with the file it chose in
        // onCreate.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(1, answer.get().length);
        assertNotNull(answer.get()[0]);

        answer.set(null);
        // A second start: choose builds a new MainActivity and chooser, and the answer field was
        // cleared just above.
        choose(0);
        picker = picker(MediaStore.ACTION_IMAGE_CAPTURE);
        // RESULT_CANCELED gives PhotoActivity no photos, so it reports failure. The chooser should
        // then answer the same way as the cancel button.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] { Uri.EMPTY }, answer.get());
    }
}
