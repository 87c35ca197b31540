/*
 * Tests MainActivity's start-up paths: a normal online start, a start while offline, the back key,
 * uncaught exceptions and a launch from another app. The start URL is passed in the "result"
 * extra. A "packageName" extra marks the launch from another app. The crash test runs exceptions
 * on threads of their own, so CrashHandler, installed as the default handler, deals with them. It
 * then polls for a dialog or a process kill made on other threads, and afterwards stops those
 * dialog threads so they do not outlive the test.
 */
package com.qualatec.bpmbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bpm.hnlt.R;
import com.qualatec.bpmbase.CrashHandler;
import com.qualatec.bpmbase.util.ActivityStack;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 and 12: start, no network, back key, crash, launch from another app. */
public class StartTest extends AppTestBase {

    @Test
    public void startLoadsTheStartAddressWithTheBridge() {
        MainActivity activity = startOnline();

        assertEquals(url("/bpm/page"), shadowOf(activity.webView).getLastLoadedUrl());
        // The loading dialog is a MaterialDialog that is still showing after start.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The page reaches the app through a JavaScript interface registered under this name.
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("QualatecBPM"));
        // Proves the app installed CrashHandler's single instance as the default handler. The
        // crash test depends on this.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void noNetworkBlocksUntilTheNetworkIsBack() {
        MainActivity activity = start(new Intent().putExtra("result", url("/bpm/page")));
        // The network goes down only after the start, and the page must not load while it stays
        // down.
        connectivity(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("对不起，您当前网络不通"));
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        // Connectivity returns without a new start. The blocking dialog must close and the same
        // URL must then load.
        connectivity(true);
        assertTrue(!dialog.isShowing());
        assertEquals(url("/bpm/page"), shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyWithNothingToGoBackToAsksForASecondPress() {
        MainActivity activity = startOnline();
        // Nothing has loaded that could be gone back to, so the first press should only toast
        // instead of finishing.
        activity.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次返回键"));
    }

    @Test
    public void crashShowsTheErrorDialogOrExitsWithNoScreen() throws Exception {
        start(new Intent().putExtra("result", url("/bpm/page")));
        // The exception is thrown on another thread, so the default handler gets it and the test
        // thread keeps running.
        crash();
        // the dialog lives on a thread of its own: wait without touching the main looper's views meanwhile
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
        }
        // If the wait ran out, this may be a different dialog and the check fails. The 500 x 20 ms
        // cap keeps a failing run to about 10 s.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("系统出现错误，需要退出！", message.getText().toString());

        // With every screen finished, the handler has no activity to show a dialog on. The second
        // crash is then expected to kill the process, which ShadowProcess records instead of
        // killing the test run.
        ActivityStack.getInstance().finishAll();
        crash();
        for (int i = 0; i < 500 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // end the dialog's threads (one may have failed in Robolectric's displays) before Robolectric resets loopers
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(StartTest::isCrashDialog); i++) {
            // Quitting each looper that belongs to a crash-dialog thread lets that thread leave
            // its loop. The outer loop tries for at most 100 x 50 ms.
            ShadowLooper.getAllLoopers().stream().filter(looper -> isCrashDialog(looper.getThread())).forEach(Looper::quit);
            Thread.sleep(50);
        }
    }

    /**
     * The default handler runs on the failing thread before it ends, so join returns only after
     * the handler's own call has returned.
     */
    private static void crash() throws InterruptedException {
        Thread failing = new Thread(() -> {
            throw new IllegalStateException("crash test");
        });
        failing.start();
        failing.join();
    }

    private static boolean isCrashDialog(Thread thread) {
        // Matches by the thread class's simple name only.
        return thread.getClass().getSimpleName().equals("CrashDialogThread");
    }

    @Test
    public void launchFromAnotherAppSignsInAndLoadsThePage() {
        MainActivity activity = start(new Intent().putExtra("packageName", "com.example.caller")
                .putExtra("result", url("/bpm/page")));
        // A launch from another app shows the title bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_title_layout).getVisibility());
        // Runs the posted sign-in answer. AppManager posts onLoginSuccess to the main looper, and
        // the page loads only after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url("/bpm/page"), shadowOf(activity.webView).getLastLoadedUrl());

        // The close button in the title bar finishes the screen.
        activity.findViewById(R.id.ll_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
