/*
 * When run, clears the shared recording flag, which ends the clip.
 */
package app.database;

import app.net.CameraState;

/**
 * 结束AI事件开始录制的视频片段
 */
public final class StopEventClipTask implements Runnable {
    @Override
    public void run() {
        CameraState.INSTANCE.setRecordingVideo(false);
    }
}
