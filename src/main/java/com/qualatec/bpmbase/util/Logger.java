/*
 * Writes debug and error logs tagged with the calling class's name, but only while
 * ApkInstaller.debug is true. A null message is logged as a fixed placeholder.
 */
package com.qualatec.bpmbase.util;

import android.util.Log;

public class Logger {

    /**
     * 获取日志调用方的class名
     */
    private static String getCallerClassName() {
        StackTraceElement[] stackTraceElement = (new Exception()).getStackTrace();
        // Index 2 skips this method and the logDebug or logError frame, landing on whoever called
        // them.
        return stackTraceElement[2].getClassName();
    }

    /**
     * 调试日志
     */
    public static void logDebug(Object obj) {
        if (ApkInstaller.debug) {
            Log.d(getCallerClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }

    /**
     * 错误日志
     */
    public static void logError(Object obj) {
        if (ApkInstaller.debug) {
            Log.e(getCallerClassName(), obj != null ? obj.toString() : "obj == null");
        }
    }
}
