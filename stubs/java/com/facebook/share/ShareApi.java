/*
 * Stand-in for the Facebook SDK's ShareApi: posts content as the signed-in user, without a dialog;
 * it needs a token with the publish_actions permission.
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.share.internal.ShareInternal;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean mayPublish = token != null && token.getPermissions().contains("publish_actions");
        ShareInternal.answer(shareContent, mayPublish ? null : "publish_actions not granted", callback);
    }
}
