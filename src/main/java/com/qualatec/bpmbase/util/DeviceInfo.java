/*
 * Static accessors for device identity and build details. They read Build fields, and for the
 * Android ID they read secure settings through ApkInstaller.application, which must be non-null by
 * then.
 */
package com.qualatec.bpmbase.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {

    /**
     * 获取AndroidID
     *
     * @return String: AndroidID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = android.provider.Settings.Secure.getString(ApkInstaller.application.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A missing ID becomes an empty string rather than null.
        return androidId == null ? "" : androidId;
    }

    /**
     * 获取手机品牌
     *
     * @return String: 手机品牌
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取手机型号
     *
     * @return String: 手机型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        // The pattern \s* strips all whitespace, e.g. " AB 12 C " becomes "AB12C", and a null
        // model gives an empty string.
        return model != null ? model.trim().replaceAll("\\s*", "") : "";
    }

    /**
     * 手机系统版本
     *
     * @return String: 手机系统版本
     */
    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
