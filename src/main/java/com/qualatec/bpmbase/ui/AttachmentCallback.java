/*
 * Reports an xUtils file download to MainActivity. Progress events drive its progress display,
 * success opens the file in another app with read permission granted, and onFinished closes the
 * dialog after success, error or cancel.
 */
package com.qualatec.bpmbase.ui;

import android.content.Intent;

import org.xutils.common.Callback;

import java.io.File;

class AttachmentCallback implements Callback.ProgressCallback<File> {

    final MainActivity activity;

    AttachmentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(File file) {
        activity.updateProgress(1, 0);
        FileOpenUtil.openFile(activity, file, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Override
    public void onError(Throwable t, boolean isOnCallback) {
        activity.updateProgress(2, 0);
        activity.showToast("下载失败,请重试");
    }

    @Override
    public void onCancelled(CancelledException ex) {
        activity.updateProgress(2, 0);
    }

    @Override
    public void onFinished() {
        activity.dismissProgressDialog();
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
        activity.updateProgress(0, 0);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Skipped when the size is unknown (total 0 or less), which avoids dividing by zero. The
        // long product keeps large files from overflowing, e.g. 300 of 1200 bytes gives 25.
        if (total > 0) {
            activity.updateProgress(0, (int) (current * 100 / total));
        }
    }
}
