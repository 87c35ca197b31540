/*
 * Base for screens: onCreate registers the activity with ActivityStack, then runs the subclass's
 * layout and view setup in that order. It also offers one shared progress dialog, a confirm dialog
 * and toasts.
 */
package com.qualatec.bpmbase.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.bpmbase.util.ActivityStack;
import com.qualatec.bpmbase.util.DialogUtil;
import com.qualatec.bpmbase.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity {

    private MaterialDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so that its findViewById calls find views.
        setContentView(getLayoutId());
        ActivityStack.getInstance().pushActivity(this);
        initView();
    }

    public void showLoadingDialog(String message) {
        // Closes any dialog already showing so only one progress dialog is open; the new one is
        // indeterminate and the user can't dismiss it.
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showMessage(String message) {
        DialogUtil.showConfirmDialog(this, "提示", message, "确定", null);
    }

    public void showToast(String message) {
        ToastUtil.showToast(message);
    }

    public void finishSelf() {
        ActivityStack.getInstance().finishActivity(this);
    }
}
