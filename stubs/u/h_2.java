// Stand-in for a CameraX Camera and its CameraControl: a synthetic camera device. While it is bound to
// a started lifecycle and an ImageAnalysis bound to it is active, it makes a YUV_420_888 frame at the
// bound resolution about every 1/fps s (the use case's AE target FPS range, else 30 fps) and hands it
// to the use case's analyzer; a frame is skipped while the previous one is still open. The picture is
// a moving checkerboard tinted by lens facing, magnified by the linear zoom.
package u;

import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.q_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class h_2 implements LifecycleEventObserver {
    public final int lensFacing;
    /** Linear zoom, 0 (widest) to 1; the focus point and when its focus is cancelled (ms). */
    public volatile float zoom;
    public volatile o0_2 focusPoint;
    public volatile long focusUntil;
    private final List<ImageAnalysis> useCases = new CopyOnWriteArrayList<>();
    private final AtomicInteger open = new AtomicInteger();
    private LifecycleOwner owner;
    private ScheduledExecutorService clock;
    private long frameNumber;

    h_2(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** The camera's control: the stand-in camera is its own. */
    public h_2 a() {
        return this;
    }

    /** Sets the linear zoom, kept within 0..1. */
    public void d(float linearZoom) {
        // Out-of-range values are clamped here and nothing is returned; CameraX's setLinearZoom
        // instead returns a future that fails with IllegalArgumentException.
        zoom = Math.max(0f, Math.min(1f, linearZoom));
    }

    /** Focuses and meters on the action's point until its auto-cancel duration has passed. */
    public void a(y_2 action) {
        focusPoint = action.point;
        focusUntil = action.autoCancel > 0 ? System.currentTimeMillis() + action.autoCancel : Long.MAX_VALUE;
    }

    public synchronized void bind(LifecycleOwner newOwner, q_2... cases) {
        for (q_2 useCase : cases) {
            ImageAnalysis analysis = (ImageAnalysis) useCase;
            analysis.resolution = ((g0.c_2) analysis.config.a(x.p0.s)).strategy.size;
            analysis.camera = this;
            useCases.add(analysis);
        }
        // Binding under a new owner moves the camera and all its use cases to it; CameraX instead
        // throws IllegalStateException when a use case is already bound to a different lifecycle.
        if (owner != newOwner) {
            if (owner != null) {
                owner.getLifecycle().removeObserver(this);
            }
            owner = newOwner;
            newOwner.getLifecycle().addObserver(this);
        }
        update();
    }

    public synchronized void unbindAll() {
        for (ImageAnalysis analysis : useCases) {
            analysis.camera = null;
            analysis.resolution = null;
        }
        useCases.clear();
        if (owner != null) {
            owner.getLifecycle().removeObserver(this);
            owner = null;
        }
        update();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            unbindAll();
        } else {
            update();
        }
    }

    /** Runs the frame clock while the owner is started and a bound use case is active. */
    public synchronized void update() {
        ImageAnalysis active = null;
        for (ImageAnalysis analysis : useCases) {
            if (analysis.c == 1) {
                active = analysis;
            }
        }
        boolean run = active != null && owner != null
                && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        if (run && clock == null) {
            Range<?> fps = (Range<?>) active.config.a(m.a_2.L(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
            int rate = fps == null ? 30 : ((Number) fps.getUpper()).intValue();
            clock = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "camera" + lensFacing);
                thread.setDaemon(true);
                return thread;
            });
            clock.scheduleAtFixedRate(this::tick, 0, 1000 / rate, TimeUnit.MILLISECONDS);
        } else if (!run && clock != null) {
            clock.shutdownNow();
            clock = null;
        }
    }

    private void tick() {
        // One frame still open in any bound analysis skips the tick for all of them; CameraX's
        // default keep-only-latest strategy instead holds the newest frame and delivers it when
        // the open one closes.
        if (open.get() > 0) {
            return;
        }
        for (ImageAnalysis analysis : useCases) {
            Size size = analysis.resolution;
            if (analysis.c == 1 && size != null) {
                open.incrementAndGet();
                analysis.n.deliver(new r0(size.getWidth(), size.getHeight(),
                        picture(size.getWidth(), size.getHeight()), open::decrementAndGet));
            }
        }
        frameNumber++;
    }

    /** One frame as NV21 bytes: the luma plane, then interleaved V and U at half resolution. */
    private byte[] picture(int w, int h) {
        byte[] yuv = new byte[w * h * 3 / 2];
        float scale = 1f + 3f * zoom;
        int[] column = new int[w];
        for (int x = 0; x < w; x++) {
            column[x] = (int) ((x - w / 2) / scale + w / 2 + frameNumber * 2) >> 5;
        }
        for (int y = 0; y < h; y++) {
            int row = (int) ((y - h / 2) / scale + h / 2) >> 5;
            for (int x = 0; x < w; x++) {
                yuv[y * w + x] = (byte) (((column[x] + row) & 1) == 0 ? 200 : 60);
            }
        }
        byte v = (byte) (lensFacing == 0 ? 150 : 120), u = (byte) (lensFacing == 0 ? 110 : 140);
        for (int i = w * h; i < yuv.length - 1; i += 2) {
            yuv[i] = v;
            yuv[i + 1] = u;
        }
        return yuv;
    }
}
