/*
 * xUtils progress callback for the APK download that UpdateManager.downloadApk starts. It drives
 * the manager's progress dialog, toasts on error and opens the installer for the saved file on
 * success, reading the manager's activity, progressDialog and the static downloadPath.
 */
package com.qualatec.bpmbase;

import com.qualatec.bpmbase.util.ApkInstaller;

import org.xutils.common.Callback;

import java.io.File;

class DownloadCallback implements Callback.ProgressCallback<File> {

    final UpdateManager manager;

    DownloadCallback(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(File file) {
        // Installs from downloadPath, the same path the request was told to save to, rather than
        // from the file argument.
        ApkInstaller.installApk(manager.activity, new File(UpdateManager.downloadPath));
    }

    @Override
    public void onCancelled(Callback.CancelledException ex) {

    }

    @Override
    public void onError(Throwable t, boolean isOnCallback) {
        manager.activity.showToast("下载失败,请重试");
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFinished() {
        // Hides the dialog here so that it goes away after success and after error alike.
        manager.progressDialog.hide();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (isDownloading) {
            // Converts to a percent against the dialog's maximum of 100, e.g. 512 of 2048 bytes
            // gives 25.
            manager.progressDialog.setProgress((int) ((double) current / (double) total * 100));
        }
    }
}
