// Stand-in for the Facebook SDK (a sign-in service, not served): hands the login screen's answer,
// which reaches the activity's onActivityResult, to the registered login callback.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    class Registry implements CallbackManager {
        public FacebookCallback<LoginResult> loginCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
                return false;
            }
            LoginManager.getInstance().finishLogIn(resultCode, data, loginCallback);
            return true;
        }
    }
}
