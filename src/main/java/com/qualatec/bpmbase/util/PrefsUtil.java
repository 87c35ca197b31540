/*
 * Reads and writes strings in one SharedPreferences file. Its name and mode are public static
 * fields, so changing them redirects every later call.
 */
package com.qualatec.bpmbase.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static String prefsName = "QualatecECP";
    public static int prefsMode = Context.MODE_PRIVATE;

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defValue) {
        return context.getSharedPreferences(prefsName, prefsMode)
                    .getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String val) {
        SharedPreferences.Editor edit = context.getSharedPreferences(prefsName, prefsMode).edit();
        edit.putString(key, val);
        // commit writes synchronously and returns whether the write succeeded.
        return edit.commit();
    }
}
