// Stand-in for the media library's Rating: the base of ratings; a rating's Bundle names its rating type.
package media;

public abstract class Rating implements Bundleable {
    public static final String KEY_RATING_TYPE = "ratingType";
}
