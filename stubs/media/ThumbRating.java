// Stand-in for the media library's ThumbRating (rating type 3): unrated, or rated thumbs up or down.
package media;

import app.camera.capture.MultiTypeCallback;

public final class ThumbRating extends Rating {
    public static final String KEY_RATED = "rated", KEY_IS_THUMBS_UP = "isThumbsUp";
    public static final Bundleable.Creator CREATOR = new MultiTypeCallback(13);

    public final boolean rated, isThumbsUp;

    public ThumbRating() {
        rated = false;
        isThumbsUp = false;
    }

    public ThumbRating(boolean isThumbsUp) {
        rated = true;
        this.isThumbsUp = isThumbsUp;
    }
}
