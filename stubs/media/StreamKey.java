// Stand-in for the media library's StreamKey: one stream of a media, by period, group and stream index.
package media;

public final class StreamKey implements Bundleable {
    public static final String KEY_PERIOD_INDEX = "periodIndex", KEY_GROUP_INDEX = "groupIndex",
        KEY_STREAM_INDEX = "streamIndex";

    public final int periodIndex, groupIndex, streamIndex;

    public StreamKey(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }
}
