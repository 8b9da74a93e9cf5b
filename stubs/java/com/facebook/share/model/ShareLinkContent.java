/* Stand-in for the Facebook SDK's ShareLinkContent: a link share, or with no link a post of its own. */
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent extends ShareContent {
    private Uri contentUrl;
    private String contentTitle;
    private String contentDescription;
    private Uri imageUrl;
    private List<String> peopleIds;

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            content.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            content.contentDescription = contentDescription;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            content.peopleIds = peopleIds;
            return this;
        }

        /**
         * This returns the builder's own object, which later setter calls still change, unlike the
         * SDK, whose build makes a new ShareLinkContent.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
