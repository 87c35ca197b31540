/*
 * Exit button of the crash dialog. It resets the crash counter, dismisses the dialog, finishes
 * every tracked activity and then kills the process.
 */
package com.qualatec.bpmbase;

import android.content.DialogInterface;

import com.qualatec.bpmbase.util.ActivityStack;

class ExitClickListener implements DialogInterface.OnClickListener {

    final CrashDialogThread owner;

    ExitClickListener(CrashDialogThread owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        CrashHandler.crashCount = 0;
        dialogInterface.dismiss();
        ActivityStack.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
