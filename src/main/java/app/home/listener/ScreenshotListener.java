/*
 * Requests a snapshot by setting snapshotRequested in CameraState while the camera runs, then
 * shows a toast and logs an event. Otherwise it asks the fragment to start the camera.
 */
package app.home.listener;

import android.view.View;

import app.net.CameraState;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

public final class ScreenshotListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public ScreenshotListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CameraState state = CameraState.INSTANCE;
        if (state.running) {
            if (state.running) {
                state.snapshotRequested = true;
            }
            // The toast follows the flag at once. This method does not wait for a frame to be
            // taken.
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.tkptok), fragment.activity);
            EventBroadcastReceiver.saveEvent("主动截屏", System.currentTimeMillis(), "-");
        } else {
            fragment.updateCameraPermission(true);
        }
    }
}
