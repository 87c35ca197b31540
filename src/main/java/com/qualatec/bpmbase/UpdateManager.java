/*
 * Process-wide singleton that checks a server for a newer APK and downloads it. checkUpdate
 * records the activity and the save directory, then posts to a version endpoint on the same host
 * as the given URL. UpdateCheckCallback compares the reply and may call downloadApk, whose
 * DownloadCallback updates the progress dialog and installs the file. The package-private fields
 * are state shared with both callbacks, so checkUpdate must run before downloadApk.
 */
package com.qualatec.bpmbase;

import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import com.qualatec.bpmbase.ui.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UpdateManager instance = null;

    /** 当前版本号 */
    String currentVersion;

    /** 版本信息(服务器返回的版本信息) */
    JSONObject versionInfo;

    /** 下载apk的保存路径 */
    static String downloadPath = "";

    /** 进度条UI */
    MaterialDialog progressDialog;

    BaseActivity activity;

    private Callback.Cancelable downloadCall;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 下载apk, 带进度条
     */
    final void downloadApk(final String url) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title("正在下载");
        builder.content("正在下载");
        // Determinate progress bar from 0 to 100, matching the percentage DownloadCallback
        // computes.
        builder.progress(false, 100, false);
        progressDialog = builder.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        RequestParams post = new RequestParams(url);
        post.setSaveFilePath(downloadPath);
        // Auto-resume lets a repeated download continue a partial file at the same save path.
        post.setAutoResume(true);
        downloadCall = x.http().post(post, new DownloadCallback(this));
    }

    /**
     * 发送Android客户端版本更新请求
     */
    public void checkUpdate(BaseActivity activity, String url, boolean needUpdate, ContinueCallback callback) {
        try {
            currentVersion = "1.0.5";
            // Resets the static path to the bare directory, so the filename appended by
            // UpdateCheckCallback starts fresh on every check.
            downloadPath = PathUtil.getPath("/appPackage/");
            this.activity = activity;
            if (TextUtils.isEmpty(currentVersion)) {
                return;
            }
            // 服务器地址前缀，用于拼装服务器接口的完整链接
            URL urlObject = new URL(url);
            String serverURL = urlObject.getProtocol() + "://" + urlObject.getHost();
            if (urlObject.getPort() != -1) {
                serverURL += ":" + urlObject.getPort();
            }
            RequestParams post = new RequestParams(serverURL + "/twbpm/erweima/getVersion.jsp?mobileType=android");
            x.http().post(post, new UpdateCheckCallback(this, callback));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public interface ContinueCallback {
        void onContinue();
    }
}
