package app.database;

import app.net.CameraState;

/**
 * 结束AI事件开始录制的视频片段
 */
public final class SyncTask implements Runnable {
    @Override
    public void run() {
        CameraState.INSTANCE.setFlashing(false);
    }
}
