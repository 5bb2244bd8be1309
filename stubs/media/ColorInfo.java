// Stand-in for the media library's ColorInfo: colour space, range and transfer of a video and its HDR static info.
package media;

import app.camera.capture.MultiTypeCallback;

public final class ColorInfo implements Bundleable {
    public static final String KEY_COLOR_SPACE = "colorSpace", KEY_COLOR_RANGE = "colorRange",
        KEY_COLOR_TRANSFER = "colorTransfer", KEY_HDR_STATIC_INFO = "hdrStaticInfo";
    public static final Bundleable.Creator CREATOR = new MultiTypeCallback(7);

    public final byte[] hdrStaticInfo;
    public final int colorSpace, colorRange, colorTransfer;

    /**
     * Takes hdrStaticInfo first, unlike the library, where it comes last.
     */
    public ColorInfo(byte[] hdrStaticInfo, int colorSpace, int colorRange, int colorTransfer) {
        this.hdrStaticInfo = hdrStaticInfo;
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
    }
}
