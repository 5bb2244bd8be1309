package app.home.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;

import app.database.BaseInfo;
import app.net.CameraState;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;

import u.p_2;

public final class SwitchCameraListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public SwitchCameraListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CameraState state = CameraState.INSTANCE;
        // Any cameraSelector other than p_2.c switches to p_2.c.
        if (p_2.c == state.cameraSelector) {
            state.cameraSelector = p_2.b;
        } else {
            state.cameraSelector = p_2.c;
        }

        // The service is stopped before the restart request so that the new cameraSelector value is
        // picked up.
        HomeFragment.stopCameraService(fragment);
        fragment.updateCameraPermission(true);
        EventBroadcastReceiver.saveEvent("切换摄像头", System.currentTimeMillis(), "-");

        long elapsed = System.currentTimeMillis() - BaseInfo.load().sinceTimeLocal;
        if (elapsed > DateUtils.DAY_IN_MILLIS) { // 超过 24 小时
            Activity activity = fragment.activity;
            boolean optimized = true;
            PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
            // With no PowerManager, optimized stays true and the prompt is still shown.
            if (pm != null) {
                optimized = !pm.isIgnoringBatteryOptimizations(activity.getPackageName());
            }
            if (optimized) {
                // 提醒用户关闭应用电池优化
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:info.obberex.icamera"));
                fragment.startActivity(intent);
            }
        }
    }
}
