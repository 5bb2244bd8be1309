/*
 * Raises the zoom level by 0.1 and passes it to the camera service while the camera runs. Levels
 * above 0.9 are refused with a toast, and a stopped camera gets a hint toast.
 */
package app.home.listener;

import android.view.View;

import app.net.CameraState;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

public final class ZoomInListener implements View.OnClickListener {

    public final HomeFragment fragment;
    /**
     * A one-element array, so the level can be changed in place and the new value seen by any
     * holder of the same array.
     */
    public final float[] zoomLevel;

    public ZoomInListener(HomeFragment fragment, float[] zoomLevel) {
        this.fragment = fragment;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public void onClick(View v) {
        CameraState state = CameraState.INSTANCE;
        if (state.running) {
            // A level of 0.9 or less still steps up, so the result can reach about 1.0. Example:
            // 0.85 becomes 0.95.
            if (zoomLevel[0] > 0.9f) {
                MainActivity.showToast(fragment.activity.getResources().getString(R.string.zoom_in_limit), fragment.activity);
            } else {
                zoomLevel[0] += 0.1f;
                state.cameraService.setZoom(zoomLevel[0]);
                EventBroadcastReceiver.saveEvent("放大", System.currentTimeMillis(), "-");
            }
        } else {
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.tips_backen_menu), fragment.activity);
        }
    }
}
