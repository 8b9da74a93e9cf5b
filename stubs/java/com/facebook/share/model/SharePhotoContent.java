/* Stand-in for the Facebook SDK's SharePhotoContent: a photo share; it needs a photo. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos = new ArrayList<SharePhoto>();
    private List<String> peopleIds;

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhotos(List<SharePhoto> photos) {
            content.photos.addAll(photos);
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            content.peopleIds = peopleIds;
            return this;
        }

        /**
         * This returns the builder's own object, not a new one as the SDK does.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
