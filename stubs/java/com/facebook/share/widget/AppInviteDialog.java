/*
 * Stand-in for the Facebook SDK's AppInviteDialog: sends an app invite and answers the registered
 * callback on the main thread: success, or an error for an invite without its app link URL.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final class Result {
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        final FacebookCallback<Result> answer = callback;
        final boolean noLink = content.getApplinkUrl() == null || content.getApplinkUrl().isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noLink) {
                    answer.onError(new FacebookException("an app invite needs its app link URL"));
                } else {
                    answer.onSuccess(new Result());
                }
            }
        });
    }
}
