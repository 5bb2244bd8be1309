/*
 * Handles the microphone button on the home screen. Without the RECORD_AUDIO permission, it shows
 * a notice and a confirm dialog, while a background task polls MainActivity.permissionDialogState
 * and hides the notice once the dialog callback sets the state to 1. A positive answer opens the
 * app's system settings page. With the permission, it toggles micEnabled in the shared
 * CameraState, updates the button icon and shows a toast, or asks the fragment to start the
 * camera.
 */
package app.home.listener;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import app.dialog.DialogUtils;
import app.net.CameraState;
import util.AppExecutors;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

public final class MicListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final ImageButton button;

    public MicListener(HomeFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(fragment.activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The state is reset to 0 before the polling task starts. A value of 1 left by an
            // earlier dialog would otherwise end the poll at once and hide the new notice
            // immediately.
            MainActivity.permissionDialogState = 0;
            fragment.binding.reqPermNtfy.setText("麦克风权限使用说明\n用于采集视频，启用麦克风之后采集到的视频里面带声音。");
            fragment.binding.reqPermNtfy.setVisibility(View.VISIBLE);
            final View notice = fragment.binding.reqPermNtfy;

            // 检测处理按钮点击的弹出框
            AppExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Polls every 100 ms on an executor thread. An interrupt is ignored and
                    // polling continues, so the task ends only when the state changes.
                    while (0 == MainActivity.permissionDialogState) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    // View changes must run on the UI thread, hence runOnUiThread.
                    fragment.activity.runOnUiThread(() -> notice.setVisibility(View.INVISIBLE));
                }
            });

            DialogUtils.showConfirmDialog(fragment.activity, R.string.reqpmisn, R.string.reqpmisntips2, R.string.pstvpem, R.string.ngtv, new DialogUtils.BooleanCallback() {
                @Override
                public void onResult(boolean positive) {
                    // 发出停止弹出框监测的信号
                    MainActivity.permissionDialogState = 1;
                    if (positive) {
                        // 需要提示用户如何获取麦克风权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", fragment.activity.getPackageName(), null));
                        fragment.startActivity(intent);
                    }
                }
            });
            // Without the permission, the toggle below is skipped for this click.
            return;
        }
        CameraState state = CameraState.INSTANCE;
        // The microphone cannot be toggled while recordingVideo or pushing is set. Turning it off
        // does not need a running camera, but turning it on does.
        if (state.recordingVideo) {
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.plsstoprec), fragment.activity);
        } else if (state.pushing) {
            MainActivity.showToast(fragment.activity.getResources().getString(R.string.plsstoppush), fragment.activity);
        } else {
            if (state.micEnabled) {
                state.micEnabled = false;
                button.setImageResource(R.drawable.ic_baseline_mic_none_24);
                MainActivity.showToast(fragment.activity.getResources().getString(R.string.micOff), fragment.activity);
            } else {
                if (state.running) {
                    state.micEnabled = true;
                    button.setImageResource(R.drawable.ic_baseline_mic_none_24_active);
                    MainActivity.showToast(fragment.activity.getResources().getString(R.string.micOn), fragment.activity);
                    // Only turning the microphone on is logged as an event.
                    EventBroadcastReceiver.saveEvent("开启麦克风", System.currentTimeMillis(), "-");
                } else {
                    // When the microphone is off and the camera is not running, the camera start
                    // path is requested instead, and micEnabled stays false.
                    fragment.updateCameraPermission(true);
                }
            }
        }
    }
}
