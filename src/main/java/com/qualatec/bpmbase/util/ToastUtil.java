/*
 * Reuses one Toast built on the xUtils application context. Each call replaces the text and shows
 * it again, so a new message updates the existing toast instead of queuing another.
 */
package com.qualatec.bpmbase.util;

import android.widget.Toast;

import org.xutils.x;

/**
 * 单例模式的Toast消息弹出工具，防止多次弹出Toast.
 */
public class ToastUtil {

    private static Toast toast;

    public static void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.setText(msg);
        toast.show();
    }
}
