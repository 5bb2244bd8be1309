/*
 * A Runnable that copies CameraAiService.latestFrame into the preview image every 50 ms on the
 * fragment's handler and resets the record, microphone and push icons from CameraState. It reposts
 * itself at the end of each run, so a single post keeps it going.
 */
package app.home.listener;

import android.graphics.Bitmap;

import databinding.HomeBinding;
import app.net.CameraState;
import info.obberex.icamera.R;
import info.obberex.icamera.services.CameraAiService;
import info.obberex.icamera.ui.home.HomeFragment;

public final class PreviewRefresher implements Runnable {
    public final HomeFragment fragment;

    public PreviewRefresher(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HomeBinding binding = fragment.binding;
        // Once the binding is null, the runnable returns without reposting, which ends the refresh
        // loop until it is posted again.
        if (null == binding) {
            return;
        }

        Bitmap bitmap = CameraAiService.latestFrame;
        // A null frame clears the image.
        binding.preview.setImageBitmap(bitmap);

        // The three icons mirror the recordingVideo, micEnabled and pushing flags. This keeps them
        // in step with changes made outside the buttons.
        CameraState state = CameraState.INSTANCE;
        if (!state.recordingVideo) {
            fragment.binding.recBtn.setImageResource(R.drawable.ic_outline_videocam_24);
        } else {
            fragment.binding.recBtn.setImageResource(R.drawable.ic_outline_videocam_24_active);
        }

        if (!state.micEnabled) {
            fragment.binding.micBtn.setImageResource(R.drawable.ic_baseline_mic_none_24);
        } else {
            fragment.binding.micBtn.setImageResource(R.drawable.ic_baseline_mic_none_24_active);
        }

        if (state.pushing) {
            fragment.binding.pushButton.setImageResource(R.drawable.ic_outline_cloud_upload_24_active);
        } else {
            fragment.binding.pushButton.setImageResource(R.drawable.ic_outline_cloud_upload_24);
        }

        // 更新 50 毫秒刷新一次预览图
        fragment.handler.postDelayed(this, 50);
    }
}
