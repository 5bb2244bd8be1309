/*
 * One shared state object whose volatile flags let activities and the camera service see each
 * other's latest writes without locking; the setters only assign.
 */
package app.net;

import androidx.preference.PreferenceManager;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.services.DeamonCamera;

import u.p_2;

/**
 * 相机的运行状态，各页面和服务共用一份。running 相机在运行，recordingVideo 正在录像，micEnabled 麦克风开启，
 * pushing 正在直播推流，snapshotRequested 请求拍一张快照，keepInBackground 退到后台仍保持运行。
 */
public final class CameraState {
    public static final CameraState INSTANCE = new CameraState();

    public volatile boolean running = false;
    public volatile boolean recordingVideo = false;
    public volatile boolean micEnabled = false;
    public volatile boolean pushing = false;
    public volatile boolean snapshotRequested = false;
    public volatile boolean keepInBackground = false;
    /**
     * MainActivity.startCamera sets this to true every time it runs.
     */
    public volatile boolean enabled = false;
    // 当前使用的摄像头，默认后置
    public volatile p_2 cameraSelector = p_2.c;
    public volatile DeamonCamera cameraService = null;

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setRecordingVideo(boolean recordingVideo) {
        this.recordingVideo = recordingVideo;
    }

    public void setPushing(boolean pushing) {
        this.pushing = pushing;
    }

    // 分辨率设置：1 为 1280x720，2 为 1920x1080，其他为 640x360
    public static int getResolution() {
        // The preference is stored as a string. "1" gives 1, a missing value gives 0 and so the
        // 640x360 case, and a non-numeric string makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("resolution", "0"));
    }
}
