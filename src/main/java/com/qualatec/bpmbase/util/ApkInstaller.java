/*
 * Opens the system installer for an APK file. A static initializer grabs the current Application
 * through reflection so that static helpers can run without a Context. installApk uses a
 * FileProvider content URI on Android N and later and a plain file URI below that, and it returns
 * false instead of throwing when anything fails. The debug flag gates Logger output.
 */
package com.qualatec.bpmbase.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Method;

public class ApkInstaller {

    public static Application application = null;

    public static boolean debug = false;

    /**
     * 安装apk文件。
     */
    public static boolean installApk(Context context, File apkFile) {
        try {
            Intent installIntent;
            Uri url;
            String type;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //立即启动
                installIntent.setAction(Intent.ACTION_VIEW); //动作，查看
                // The authority is the package name plus .provider, so a FileProvider with that
                // authority must be declared, or getUriForFile throws and the method returns
                // false.
                url = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile); //第二个参数和配置文件中authorities保持一致
                // Grants the installer read access to the content URI, which it could not open
                // otherwise.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                type = context.getContentResolver().getType(url); //文件类型
            } else {
                installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //立即启动
                url = Uri.parse("file://" + apkFile.getPath());
                type = "application/vnd.android.package-archive";
            }
            installIntent.setDataAndType(url, type);
            context.startActivity(installIntent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static {
        // 利用反射机制获取当前Application的引用
        Application app = null;
        try {
            // Tries the hidden AppGlobals.getInitialApplication first. A null result is turned
            // into an exception so that the ActivityThread.currentApplication fallback runs.
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method m = appGlobals.getMethod("getInitialApplication");
            app = (Application) m.invoke(null);
            if (app == null) {
                throw new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
        } catch (Exception e) {
            Logger.logError("Failed to get current application from AppGlobals." + e.getMessage());
            try {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method m = activityThread.getMethod("currentApplication");
                app = (Application) m.invoke(null);
            } catch (Exception ex) {
                Logger.logError("Failed to get current application from ActivityThread." + ex.getMessage());
            }
        } finally {
            // Assigned in finally, so application stays null when both lookups fail.
            application = app;
        }
    }
}
