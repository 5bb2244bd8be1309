// Stand-in for the media library's Mp3Extractor: only FRAME_PREDICATE, the ID3 frames an MP3 header keeps, is used.
package mp3;

import app.camera.capture.MultiTypeCallback;

public final class Mp3Extractor {
    public static final MultiTypeCallback FRAME_PREDICATE = new MultiTypeCallback(2);
}
