/* Stand-in for the Facebook SDK's SharePhoto: one photo, as a bitmap or an image URL. */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    private Bitmap bitmap;
    private Uri imageUrl;
    private String caption;
    private boolean userGenerated;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            photo.userGenerated = userGenerated;
            return this;
        }

        /**
         * Later setter calls still change the returned photo; the SDK's build makes a new
         * SharePhoto.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
