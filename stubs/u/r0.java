// Stand-in for CameraX's ImageProxy: one YUV_420_888 camera frame with its planes laid out as most
// camera HALs give them (a full Y plane, then V and U interleaved with pixel stride 2), and toBitmap.
package u;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class r0 {
    public final int width;
    public final int height;
    private final byte[] nv21;
    private final a_2[] planes;
    private Runnable onClose;

    public r0(int width, int height, byte[] nv21, Runnable onClose) {
        this.width = width;
        this.height = height;
        this.nv21 = nv21;
        this.onClose = onClose;
        int luma = width * height;
        planes = new a_2[] {new a_2(nv21, 0, luma, width, 1), new a_2(nv21, luma + 1, luma / 2 - 1, width, 2),
                new a_2(nv21, luma, luma / 2 - 1, width, 2)};
    }

    /** The Y, U and V planes. */
    public a_2[] d() {
        return planes;
    }

    /** A new mutable ARGB bitmap of the frame (BT.601). */
    public Bitmap i() {
        int[] argb = new int[width * height];
        for (int y = 0, p = 0; y < height; y++) {
            for (int x = 0; x < width; x++, p++) {
                int k = width * height + (y >> 1) * width + (x & ~1);
                int c = 298 * ((nv21[p] & 0xff) - 16) + 128, v = (nv21[k] & 0xff) - 128, u = (nv21[k + 1] & 0xff) - 128;
                argb[p] = 0xff000000 | clamp((c + 409 * v) >> 8) << 16 | clamp((c - 100 * u - 208 * v) >> 8) << 8
                        | clamp((c + 516 * u) >> 8);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }

    /** Gives the frame back to the camera. */
    public synchronized void close() {
        if (onClose != null) {
            onClose.run();
            onClose = null;
        }
    }

    /** One plane: a() the row stride, b() the pixel stride, c() its bytes. */
    public static final class a_2 {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        a_2(byte[] data, int offset, int length, int rowStride, int pixelStride) {
            this.buffer = ByteBuffer.wrap(data, offset, length).slice();
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        public int a() {
            return rowStride;
        }

        public int b() {
            return pixelStride;
        }

        public ByteBuffer c() {
            return buffer;
        }
    }
}
