/*
 * Robolectric shadow for MediaCodec that adds what an encoder test needs: a format for each output
 * buffer, and an input Image whose three planes are views over the codec's own input buffer in
 * NV12 layout. Bytes written through the planes therefore land directly in that input buffer.
 * Width and height come from the codec's input format, so the codec must be configured before
 * getImage is called.
 */
package info.obberex.icamera.services;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

/** The host's encoder: Robolectric's codec with an NV12 input image over its input buffer, and each output buffer's format. */
@Implements(MediaCodec.class)
public class ShadowEncoder extends ShadowMediaCodec {
    @RealObject MediaCodec real;

    @Implementation
    protected MediaFormat getOutputFormat(int index) {
        // Every output buffer reports the codec's current output format, whatever its index.
        return real.getOutputFormat();
    }

    @Implementation
    protected Image getImage(boolean input, int index) {
        MediaFormat format = real.getInputFormat();
        int w = format.getInteger(MediaFormat.KEY_WIDTH), h = format.getInteger(MediaFormat.KEY_HEIGHT);
        // The planes are cut from the input buffer at this index.
        ByteBuffer buffer = getBuffer(true, index);
        return new Image() {
            public int getFormat() { return 35; }
            public int getWidth() { return w; }
            public int getHeight() { return h; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public void close() { }
            public Plane[] getPlanes() {
                // Luma takes the first w*h bytes at stride 1. Chroma follows as interleaved pairs:
                // U starts at w*h and V one byte later, and each is read at stride 2. Each chroma
                // plane is one byte short of w*h/2 so that it ends inside the buffer. For a 4x2
                // image the chroma bytes are 8 to 11, so U covers 8 to 10 (samples 8 and 10) and V
                // covers 9 to 11 (samples 9 and 11).
                return new Plane[] {plane(0, w * h, 1), plane(w * h, w * h / 2 - 1, 2), plane(w * h + 1, w * h / 2 - 1, 2)};
            }
            Plane plane(int offset, int length, int pixelStride) {
                // Working on a duplicate lets position and limit move without touching the shared
                // buffer's own. Slicing then makes index 0 the plane's first byte.
                ByteBuffer d = buffer.duplicate();
                d.position(offset);
                d.limit(offset + length);
                ByteBuffer slice = d.slice();
                return new Plane() {
                    // Every plane, chroma included, advances w bytes per row, because a chroma row
                    // holds w/2 interleaved U/V pairs.
                    public int getRowStride() { return w; }
                    public int getPixelStride() { return pixelStride; }
                    public ByteBuffer getBuffer() { return slice; }
                };
            }
        };
    }
}
