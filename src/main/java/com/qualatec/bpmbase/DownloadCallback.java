package com.qualatec.bpmbase;

import com.qualatec.bpmbase.util.ApkInstaller;

import d.a.b.a_2;

import java.io.File;

class DownloadCallback implements a_2.f<File> {

    final UpdateManager manager;

    DownloadCallback(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(File file) {
        ApkInstaller.installApk(manager.activity, new File(UpdateManager.downloadDir));
    }

    @Override
    public void a(a_2.c_2 ex) {

    }

    @Override
    public void a(Throwable t, boolean isOnCallback) {
        manager.activity.showToast2("下载失败,请重试");
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
    }

    @Override
    public void a() {
        manager.progressDialog.hide();
    }

    @Override
    public void a(long total, long current, boolean isUploading) {
        if (isUploading) {
            manager.progressDialog.a((int) ((double) current / (double) total * 100));
        }
    }
}
