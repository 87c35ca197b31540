package com.qualatec.bpmbase;

import android.os.Looper;
import android.support.v7.app.l;

import com.qualatec.bpmbase.util.ActivityStack;

class CrashDialogThread extends Thread {

    final CrashHandler crashHandler;

    CrashDialogThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        if (ActivityStack.getInstance().currentActivity() != null) {
            l.a_2 builder = new l.a_2(ActivityStack.getInstance().currentActivity());
            builder.a(android.R.drawable.ic_dialog_info);
            builder.b("错误");
            builder.a("系统出现错误，需要退出！");
            builder.c("确定", new ExitClickListener(this));
            l dialog = builder.a();
            dialog.show();
        }
        Looper.loop();
    }
}
