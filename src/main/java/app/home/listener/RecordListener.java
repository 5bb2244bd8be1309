/*
 * Toggles video recording from the home screen's record button through
 * CameraState.setRecordingVideo, updating the icon and showing a toast. When no recording is
 * running and the camera is not running, it asks the fragment to start the camera instead.
 */
package app.home.listener;

import android.view.View;
import android.widget.ImageButton;

import app.net.CameraState;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

public final class RecordListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final ImageButton button;

    public RecordListener(HomeFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;

    }

    @Override
    public void onClick(View v) {
        CameraState state = CameraState.INSTANCE;
        // Stopping works in any state, but starting needs a running camera. The icon chosen here
        // matches the one PreviewRefresher sets from the recordingVideo flag.
        if (state.recordingVideo) {
            state.setRecordingVideo(false);
            button.setImageResource(R.drawable.ic_outline_videocam_24);
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.recstop), fragment.activity);
        } else if (state.running) {
            state.setRecordingVideo(true);
            button.setImageResource(R.drawable.ic_outline_videocam_24_active);
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.recstart), fragment.activity);
            // Only starting a recording is logged.
            EventBroadcastReceiver.saveEvent("主动录像", System.currentTimeMillis(), "-");
        } else {
            // No recording flag is set on this path.
            fragment.updateCameraPermission(true);
        }
    }

}
