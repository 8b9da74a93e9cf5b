/*
 * Stand-in for the Facebook SDK's share internals, shared by ShareDialog and ShareApi: checks that
 * the content has what it needs and answers the share callback on the main thread, with the id of
 * a new post ("<userId>_<n>") or an error.
 */
package com.facebook.share.internal;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.concurrent.atomic.AtomicInteger;

public final class ShareInternal {
    private static final AtomicInteger posts = new AtomicInteger();

    /** refusal: why the share may not be made, or null to check the content alone. */
    public static void answer(ShareContent content, String refusal,
            final FacebookCallback<Sharer.Result> callback) {
        final String error = refusal != null ? refusal : missing(content);
        AccessToken token = AccessToken.getCurrentAccessToken();
        final String postId = (token == null ? "" : token.getUserId() + "_") + posts.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }

    private static String missing(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            // The content URL may be left out: the user writes the post.
            Uri image = ((ShareLinkContent) content).getImageUrl();
            return isEmpty(image) || "http".equals(image.getScheme()) || "https".equals(image.getScheme())
                    ? null : "a link share's image URL must be http or https";
        }
        if (content instanceof SharePhotoContent) {
            boolean none = ((SharePhotoContent) content).getPhotos().isEmpty();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                none |= photo.getBitmap() == null && isEmpty(photo.getImageUrl());
            }
            return none ? "a photo share needs a photo in each SharePhoto" : null;
        }
        return "content of type " + content.getClass().getSimpleName() + " cannot be shared";
    }

    private static boolean isEmpty(Uri uri) {
        return uri == null || uri.toString().isEmpty();
    }
}
