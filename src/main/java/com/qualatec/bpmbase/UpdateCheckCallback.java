/*
 * Handles the version-check reply by parsing its JSON into the manager. When versionNumber differs
 * from the current version, it builds the APK save path and shows a non-cancelable dialog.
 * Confirming downloads from the reply's URL, and declining either quits the app or resumes the
 * caller through ContinueCallback. Errors, cancellation, parse failures and a matching version all
 * end without calling the callback.
 */
package com.qualatec.bpmbase;

import android.content.DialogInterface;

import com.bpm.hnlt.R;
import com.qualatec.bpmbase.util.ActivityStack;
import com.qualatec.bpmbase.util.DialogUtil;

import org.xutils.common.Callback;

import org.json.JSONObject;

class UpdateCheckCallback implements Callback.CommonCallback<String> {

    final UpdateManager manager;

    final UpdateManager.ContinueCallback callback;

    UpdateCheckCallback(UpdateManager manager, UpdateManager.ContinueCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(String string) {
        try {
            manager.versionInfo = new JSONObject(string);
            if (!manager.currentVersion.equals(manager.versionInfo.optString("versionNumber"))) {
                // Appends the app name, an underscore, the version and .apk to the directory that
                // checkUpdate set, e.g. version 2.0 gives .../appPackage/<app_name>_2.0.apk.
                // checkUpdate resets the directory before each check.
                UpdateManager.downloadPath += manager.activity.getResources().getString(R.string.app_name) + "_"
                            + manager.versionInfo.optString("versionNumber") + ".apk";
                DialogUtil.showConfirmDialogWithNegative(manager.activity, "发现新版本",
                            "发现新版本:" + manager.versionInfo.optString("versionNumber"), "立即更新", (DialogInterface dialog,
                                                                                                       int which) -> manager.downloadApk(manager.versionInfo.optString("URL")), "取消", (DialogInterface dialog,
                                                                                                                                                                                              int which) -> {
                            // An ISMUSTUPDATE value of "1" marks a forced update, so declining
                            // finishes all activities and ends the process instead of continuing.
                            if ("1".equals(manager.versionInfo.optString("ISMUSTUPDATE"))) {
                                ActivityStack.getInstance().finishAll();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            } else {
                                callback.onContinue();
                            }
                        }).setCancelable(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException ex) {

    }

    @Override
    public void onError(Throwable t, boolean isOnCallback) {

    }
}
