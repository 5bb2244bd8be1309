/*
 * Stop-only handler for the push button. It clears pushing through setPushing, resets the icon,
 * shows a toast and logs an event, or tells the user that nothing is being pushed.
 */
package app.home.listener;

import android.view.View;

import app.net.CameraState;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

public final class PushStopListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public PushStopListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CameraState state = CameraState.INSTANCE;
        // The only action is stopping. When pushing is not set, the user is told nothing is being
        // pushed.
        if (state.pushing) {
            // PreviewRefresher would set the same icon from the pushing flag on its next pass.
            // Setting it here shows the change at once.
            fragment.binding.pushButton.setImageResource(R.drawable.ic_outline_cloud_upload_24);
            state.setPushing(false);
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.pushingstoped), fragment.activity);
            EventBroadcastReceiver.saveEvent("主动终止推流", System.currentTimeMillis(), "-");
        } else {
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.nopushing), fragment.activity);
        }
    }
}
