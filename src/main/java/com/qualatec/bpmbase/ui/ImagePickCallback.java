/*
 * Returns images picked in GalleryFinal, as content URIs, to the WebView file chooser that
 * MainActivity holds pending. The multi-file callback takes precedence over the single one, and
 * each is cleared after answering so a request is answered once.
 */
package com.qualatec.bpmbase.ui;

import android.net.Uri;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.PhotoInfo;

import java.io.File;
import java.util.List;

class ImagePickCallback implements GalleryFinal.OnHanlderResultCallback {

    final MainActivity activity;

    ImagePickCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
        Uri[] uris = new Uri[resultList.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = MainActivity.getImageContentUri(activity, new File(resultList.get(i).getPhotoPath()));
        }
        if (activity.filesCallback != null) {
            activity.filesCallback.onReceiveValue(uris);
            activity.filesCallback = null;
        } else if (activity.fileCallback != null) {
            activity.fileCallback.onReceiveValue(uris[0]);
            activity.fileCallback = null;
        }
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
        if (activity.filesCallback != null) {
            // On failure the chooser still gets an answer, Uri.EMPTY, so the pending callback is
            // answered and cleared.
            activity.filesCallback.onReceiveValue(new Uri[] { Uri.EMPTY });
            activity.filesCallback = null;
        } else if (activity.fileCallback != null) {
            activity.fileCallback.onReceiveValue(Uri.EMPTY);
            activity.fileCallback = null;
        }
    }
}
