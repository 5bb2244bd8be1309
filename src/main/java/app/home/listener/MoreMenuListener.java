/*
 * Shows the home screen's popup menu anchored to the clicked view and maps its four items to
 * actions. They start the camera through the fragment, stop the camera service, open the camera
 * settings screen, or send the app to the home screen while the camera keeps running. Each handled
 * item returns true. Any other id returns false, so the click is reported as unhandled.
 */
package app.home.listener;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.net.CameraState;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.home.HomeFragment;
import info.obberex.icamera.ui.home.SettingsActivity;

public final class MoreMenuListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public MoreMenuListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(final View v) {
        //创建弹出式菜单对象
        PopupMenu popup = new PopupMenu(fragment.activity, v);//第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = fragment.activity.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.more_menu, popup.getMenu());
        //绑定菜单项的点击事件
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.start: {
                        // This is the same start request the other buttons make when the camera is
                        // not running.
                        fragment.updateCameraPermission(true);
                        return true;
                    }
                    case R.id.stop: {
                        // 修改摄像头连接状态
                        CameraState state = CameraState.INSTANCE;
                        // keepInBackground is cleared before the service stops, so the stop is
                        // recorded as intended.
                        state.keepInBackground = false;

                        HomeFragment.stopCameraService(fragment);
                        return true;
                    }
                    case R.id.camerap: {
                        EventBroadcastReceiver.saveEvent("进入相机设置页", System.currentTimeMillis(), "-");
                        Intent intent = new Intent(fragment.activity, SettingsActivity.class);
                        fragment.startActivity(intent);
                        return true;
                    }
                    case R.id.backen: {
                        CameraState state = CameraState.INSTANCE;
                        // Going to the background is allowed only while running.
                        // keepInBackground is set to true before leaving for the home screen.
                        if (state.running) {
                            state.keepInBackground = true;
                            EventBroadcastReceiver.saveEvent("进入后台", System.currentTimeMillis(), "-");
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            // The home intent brings up the launcher without finishing this
                            // activity.
                            fragment.startActivity(intent);
                        } else {
                            MainActivity.showToast(fragment.activity.getResources().getString(R.string.tips_backen_menu), fragment.activity);
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });
        //显示
        popup.show();
        // fragment.activity must be a MainActivity, or the cast throws ClassCastException.
        // refreshSystemBars runs right after show is called.
        MainActivity activity = (MainActivity) fragment.activity;
        activity.refreshSystemBars();
    }
}
