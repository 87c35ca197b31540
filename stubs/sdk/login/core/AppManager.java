/*
 * Stand-in for a sign-in SDK, which is not rebuilt here: it checks no account and answers on the main thread
 * that sign-in succeeded.
 */
package sdk.login.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }

    public void setLoginCallback(LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onLoginSuccess);
    }

    public interface LoginCallback {
        void onLoginSuccess();
    }
}
