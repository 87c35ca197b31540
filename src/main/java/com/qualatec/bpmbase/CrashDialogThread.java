/*
 * Thread that CrashHandler starts after an uncaught exception. It shows a modal error dialog over
 * the most recently pushed activity, and the dialog's only button exits the app. If no activity is
 * tracked, it kills the process at once.
 */
package com.qualatec.bpmbase;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.qualatec.bpmbase.util.ActivityStack;

class CrashDialogThread extends Thread {

    final CrashHandler crashHandler;

    CrashDialogThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        // A new thread has no Looper, so prepare is needed before a dialog can be built on it, and
        // the loop at the end keeps the thread dispatching the dialog's events until the process
        // is killed.
        Looper.prepare();
        if (ActivityStack.getInstance().currentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityStack.getInstance().currentActivity());
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("错误");
            builder.setMessage("系统出现错误，需要退出！");
            builder.setNegativeButton("确定", new ExitClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // 没有可显示对话框的界面，直接退出
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        Looper.loop();
    }
}
