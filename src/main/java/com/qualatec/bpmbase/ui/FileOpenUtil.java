/*
 * File helpers: a hex MD5 digest of a file's contents, and opening a file in another app through a
 * FileProvider content URI.
 */
package com.qualatec.bpmbase.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

class FileOpenUtil {

    /**
     * Streams the file in 8 KB chunks and returns 32 lowercase hex characters; any failure, such
     * as a missing file, gives null.
     */
    static String md5Of(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 用系统中能打开该类型的应用打开文件，没有时抛出ActivityNotFoundException
     */
    static void openFile(Context context, File file, int flags) {
        String name = file.getName();
        // Takes the text after the last dot, lowercased. With no dot, lastIndexOf is -1, so the
        // whole name is used; e.g. "A7.TXT" gives "txt".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(flags);
        context.startActivity(intent);
    }
}
