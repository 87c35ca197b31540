package com.qualatec.bpmbase;

import android.text.TextUtils;

import c.a.a.m;

import com.qualatec.bpmbase.ui.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UpdateManager {

    private static volatile UpdateManager instance = null;

    /** 当前版本号 */
    String currentVersion;

    /** 版本信息(服务器返回的版本信息) */
    JSONObject versionInfo;

    /** 下载apk的保存路径 */
    static String downloadDir = "";

    /** 进度条UI */
    m progressDialog;

    BaseActivity activity;

    private d.a.b.a_2.b_2 downloadCall;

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
        m.a_2 builder = new m.a_2(activity);
        builder.b("正在下载");
        builder.a("正在下载");
        builder.a(false, 100, false);
        progressDialog = builder.c();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        d.a.f.i post = new d.a.f.i(url);
        post.c(downloadDir);
        post.c(true);
        downloadCall = d.a.d_2.b().b(post, new DownloadCallback(this));
    }

    /**
     * 发送Android客户端版本更新请求
     */
    public void checkUpdate(BaseActivity activity, String url, boolean needUpdate, ContinueCallback callback) {
        try {
            currentVersion = "1.0.5";
            downloadDir = PathUtil.getPath("/appPackage/");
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
            d.a.f.i post = new d.a.f.i(serverURL + "/twbpm/erweima/getVersion.jsp?mobileType=android");
            d.a.d_2.b().b(post, new UpdateCheckCallback(this, callback));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public interface ContinueCallback {
        void onContinue();
    }
}
