/*
 * Plays a video in a full-size VideoView with a snapshot button over it. The "params" extra is
 * parsed as a stream URI when "mediaType" is "rtmp" and used as a file path otherwise, and
 * playback starts at once.
 */
package info.obberex.icamera.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.PixelCopy;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import app.database.BaseInfo;
import app.dialog.ScreenshotCopyListener;
import base.BaseActivity;

import java.io.File;

import info.obberex.icamera.MainApplication;

/**
 * 播放 "params" 指定的视频文件 (mediaType mp4) 或直播流 (mediaType rtmp)，可截图保存
 */
public class IJKPlayerActivity extends BaseActivity {
    public VideoView videoView;
    public String snapshotFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        Button snapshot = new Button(this);
        snapshot.setText("截图");
        snapshot.setOnClickListener(v -> takeSnapshot());
        root.addView(snapshot, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.BOTTOM));
        setContentView(root);
        String params = getIntent().getStringExtra("params");
        if ("rtmp".equals(getIntent().getStringExtra("mediaType"))) {
            videoView.setVideoURI(Uri.parse(params));
        } else {
            videoView.setVideoPath(params);
        }
        videoView.start();
    }

    // 截取当前画面，保存到该摄像机的媒体目录
    public void takeSnapshot() {
        String sts = getIntent().getStringExtra("sts");
        // Each side is at least 1 pixel because Bitmap.createBitmap throws for a zero size, which
        // a view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(videoView.getWidth(), 1), Math.max(videoView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Without an "sts" extra, the folder name uses this device's stored server time, as in
        // camera12345.
        File dir = new File(MainApplication.instance.getExternalFilesDir("media"), "camera" + (sts != null ? sts : BaseInfo.load().sinceTimeServer));
        dir.mkdirs();
        // Named from the current milliseconds, as in 1234567.jpg.
        snapshotFileName = System.currentTimeMillis() + ".jpg";
        // PixelCopy fills the bitmap asynchronously and reports to the listener on the main
        // thread.
        PixelCopy.request(videoView, bitmap, new ScreenshotCopyListener(this, bitmap, dir), new Handler(Looper.getMainLooper()));
    }
}
