package app.net;

import androidx.preference.PreferenceManager;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.services.DeamonCamera;

import u.p_2;

/**
 * 相机的运行状态，各页面和服务共用一份。running 相机在运行，flashing 正在录像，locked 麦克风开启，
 * paused 正在直播推流，recording 请求拍一张快照，connected 退到后台仍保持运行。
 */
public final class CameraState {
    public static final CameraState INSTANCE = new CameraState();

    public volatile boolean running = false;
    public volatile boolean flashing = false;
    public volatile boolean locked = false;
    public volatile boolean paused = false;
    public volatile boolean recording = false;
    public volatile boolean connected = false;
    public volatile boolean enabled = false;
    // 当前使用的摄像头，默认后置
    public volatile p_2 quality = p_2.c;
    public volatile DeamonCamera cameraService = null;

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    // 分辨率设置：1 为 1280x720，2 为 1920x1080，其他为 640x360
    public static int getResolution() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("resolution", "0"));
    }
}
