/*
 * For documents opened to edit: after the base class opens the downloaded file, this asks the
 * activity to confirm the edit and upload it.
 */
package com.qualatec.bpmbase.ui;

import java.io.File;

/**
 * 在线编辑文件下载回调：下载完成后打开文件并确认编辑上传
 */
class FileDownloadCallback extends AttachmentCallback {

    final String fileName;

    final String type;

    FileDownloadCallback(MainActivity activity, String fileName, String type) {
        super(activity);
        this.fileName = fileName;
        this.type = type;
    }

    @Override
    public void onSuccess(File file) {
        super.onSuccess(file);
        activity.confirmEditedUpload(fileName, type, file);
    }
}
