/*
 * Resolves paths under the app's external files directory, which onCreate records once, so both
 * static helpers work only after the application has been created.
 */
package com.qualatec.bpmbase;

import android.app.Application;

import java.io.File;

/**
 * Application基类：应用自身存储下的目录路径
 */
public class PathUtil extends Application {

    private static File root;

    @Override
    public void onCreate() {
        super.onCreate();
        root = getExternalFilesDir(null);
    }

    public static String getPath(String sub) {
        // sub is appended as given, so it needs its own leading separator.
        return root.getPath() + sub;
    }

    /**
     * 创建目录，返回以分隔符结尾的路径
     */
    public static String getDirPath(String sub) {
        File dir = new File(root, sub);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
