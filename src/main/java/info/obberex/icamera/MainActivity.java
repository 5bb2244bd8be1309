/*
 * Hosts the bottom-navigation pages and starts the camera service once camera permission is held.
 * onCreate wires the navigation bar to the nav host and builds the toolbar, which setCurrentTab
 * needs, so onCreate must run first. checkCameraPermission either starts the camera at once or
 * asks for permission. onRequestPermissionsResult records the answer in permissionResult and
 * starts the camera when permission is granted. startCamera uses the shared CameraState so that
 * the foreground service is launched only while it is not already marked running.
 */
package info.obberex.icamera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.net.CameraState;
import base.ToolbarBinding;
import info.obberex.icamera.services.DeamonCamera;

public class MainActivity extends AppCompatActivity {
    // 0: 麦克风权限提示框未关闭, 1: 已关闭
    public static volatile int permissionDialogState = 0;
    // 0: 相机权限请求未答复, 1: 已授权, -1: 被拒绝
    public static volatile int permissionResult = 0;
    public static final String[] permissions = {Manifest.permission.CAMERA};
    public static final int REQUEST_CAMERA = 1;
    private ToolbarBinding toolbar;

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        NavController navController = ((NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main)).getNavController();
        NavigationUI.setupWithNavController(navView, navController);
        toolbar = new ToolbarBinding(this, findViewById(R.id.container), navView);
    }

    public ToolbarBinding getToolbar() {
        return toolbar;
    }

    // 各页面显示时标记底部导航的当前项
    public void setCurrentTab(int index) {
        // index is a position in the bottom menu, so 0 marks the first item; an index past the end
        // of the menu throws.
        toolbar.bottomNav.getMenu().getItem(index).setChecked(true);
    }

    // 弹出菜单之后恢复全屏
    public void refreshSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // 已授权则启动相机服务，否则按需请求权限
    public void checkCameraPermission(boolean request) {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (request) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA);
        }
    }

    private void startCamera() {
        CameraState state = CameraState.INSTANCE;
        state.enabled = true;
        if (!state.running) {
            // Marking the state running right after the start call stops repeated calls from
            // starting the service again; enabled is still set on every call.
            startForegroundService(new Intent(this, DeamonCamera.class));
            state.setRunning(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as when the request is cancelled, counts as denied and sets
            // -1.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            permissionResult = granted ? 1 : -1;
            if (granted) {
                startCamera();
            }
        }
    }
}
