/*
 * Turns touches on the preview into camera actions. When the camera is not running, any touch that
 * passes the debounce requests a start. When it is running, a DOWN followed by an UP within 10
 * pixels counts as a tap. The tap position, as a fraction of the view size, is passed with the use
 * case's resolution ratio into o0_2 and y_2 and handed to daemon.camera.a().a. Every event is
 * consumed.
 */
package app.home.listener;

import android.graphics.PointF;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.q_2;

import app.net.CameraState;
import util.ErrorLogger;
import info.obberex.icamera.services.DeamonCamera;
import info.obberex.icamera.ui.home.HomeFragment;

import java.util.concurrent.TimeUnit;

import u.o0_2;
import u.y_2;

public final class PreviewTouchListener implements View.OnTouchListener {
    public final HomeFragment fragment;
    /**
     * downX and downY persist between events, so the UP can be compared with the preceding DOWN.
     */
    public int downX;
    public int downY;
    public int upX;
    public int upY;

    public PreviewTouchListener(HomeFragment fragment) {
        this.fragment = fragment;
        downX = 0;
        downY = 0;
        upX = 0;
        upY = 0;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This 300 ms gate applies to every touch event. Only an UP, or a touch that starts the
        // stopped camera, restarts it, so the UP that ends a quick tap still passes.
        if (System.currentTimeMillis() - fragment.lastActionTime < 300) {
            // 防抖
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || !CameraState.INSTANCE.running) fragment.lastActionTime = System.currentTimeMillis();

        CameraState state = CameraState.INSTANCE;
        if (!state.running) {
            fragment.updateCameraPermission(true);
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) { //响应抬起事件
            upX = (int) event.getX();
            upY = (int) event.getY();
            // Euclidean distance in pixels. Example: a DOWN at (100, 100) and an UP at (106, 108)
            // are exactly 10 apart, which still counts as a tap.
            if (Math.sqrt(Math.pow(Math.abs(upX - downX), 2) + Math.pow(Math.abs(upY - downY), 2)) <= 10) { //短距离时触发Click事件
                float x, y;
                int height = v.getHeight();
                int width = v.getWidth();
                // Position as a fraction of the view. Example: upX = 200 on a 500 px wide view
                // gives x = 0.4.
                x = (float) upX / width;
                y = (float) upY / height;
                DeamonCamera daemon = state.cameraService;
                // getClass throws NullPointerException when cameraService is null. It sits outside
                // the try, so that case is not logged by ErrorLogger.
                daemon.getClass();
                try {
                    float previewWidth = daemon.previewWidth;
                    float previewHeight = daemon.previewHeight;
                    final q_2 mUseCase =
                            daemon.useCase;
                    final Rational mRotatedViewPortRatio;
                    if (mUseCase == null) {
                        mRotatedViewPortRatio = null;
                    } else {
                        // With no use case, the ratio stays null and is passed to o0_2 as null.
                        Size suggestedResolution = mUseCase.b();
                        if (suggestedResolution == null) {
                            // This exception is caught below and logged, so a tap with no bound
                            // resolution does nothing.
                            throw new IllegalStateException("UseCase " + mUseCase + " is not bound.");
                        }
                        mRotatedViewPortRatio = new Rational(suggestedResolution.getWidth(),
                                suggestedResolution.getHeight());
                    }
                    float normalizedX = x * daemon.previewWidth;
                    float normalizedY = y * daemon.previewHeight;

                    // Dividing by the same previewWidth and previewHeight that were multiplied in
                    // gives back x and y. For example, x = 0.4 stays 0.4.
                    PointF pointF = new PointF(normalizedX / previewWidth, normalizedY / previewHeight);
                    o0_2 point = new o0_2(pointF.x, pointF.y, mRotatedViewPortRatio);
                    y_2.a_2 builder = new y_2.a_2(point);
                    // builder.d is set to 4000 ms.
                    builder.d = TimeUnit.SECONDS.toMillis(4);
                    final y_2 action = new y_2(builder);
                    daemon.camera.a().a(action);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return true;
    }
}
