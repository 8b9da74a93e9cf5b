/*
 * Stand-in for the Facebook SDK's LoginManager: a login signs in the user whose id System property
 * facebook.user names, as the current AccessToken ("fb-token-" + id) with the permissions asked
 * for; with no such property the user cancels. The registered callback is answered on the main
 * thread, as the real login activity's result would be.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        final String user = System.getProperty("facebook.user", "");
        final AccessToken token = new AccessToken("fb-token-" + user, user, permissions);
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user.isEmpty()) {
                    answer.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(token);
                    answer.onSuccess(new LoginResult());
                }
            }
        });
    }
}
