// Stand-in for the Facebook SDK (a sign-in service, not served). Login starts the login screen for
// a result; its answer (the user as JSON in "user", the granted permissions in "permissions")
// makes the AccessToken and Profile and adds the user to the in-memory graph.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).loginCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Passes the permissions on unchecked; the SDK's login methods throw a FacebookException when
     * given a permission of the other kind, read versus publish.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent screen = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(screen, REQUEST_CODE);
    }

    public void finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("user") == null) {
            callback.onCancel();
            return;
        }
        try {
            JSONObject user = new JSONObject(data.getStringExtra("user"));
            String id = user.getString("id");
            Set<String> granted = new HashSet<>(data.getStringArrayListExtra("permissions"));
            AccessToken current = AccessToken.getCurrentAccessToken();
            // A login that asks for more permissions keeps those the user granted before.
            if (current != null && id.equals(current.getUserId())) {
                granted.addAll(current.getPermissions());
            }
            long expiresIn = data.getLongExtra("expires_in", 60L * 24 * 3600);
            AccessToken.setCurrentAccessToken(new AccessToken(id, granted, new Date(System.currentTimeMillis() + expiresIn * 1000)));
            Profile.setCurrentProfile(new Profile(id, user.optString("first_name", null), user.optString("middle_name", null),
                    user.optString("last_name", null), user.optString("name", null)));
            GraphRequest.addUser(user);
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        callback.onSuccess(new LoginResult());
    }
}
