/*
 * After login succeeds, the page is loaded only if the activity could load a start address.
 */
package com.qualatec.bpmbase.ui;

import sdk.login.core.AppManager;

class LoginResultCallback implements AppManager.LoginCallback {

    final MainActivity activity;

    LoginResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginSuccess() {
        if (activity.loadStartAddress()) {
            activity.loadPage();
        }
    }
}
