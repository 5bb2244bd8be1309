/*
 * Receives the result of a PixelCopy request and writes the copied bitmap to disk only on success.
 * Any other result code leaves nothing saved.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.media.MediaAdapter;
import info.obberex.icamera.ui.IJKPlayerActivity;

import java.io.File;

public final class ScreenshotCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final IJKPlayerActivity activity;
    public final Bitmap bitmap;
    public final File file;

    public ScreenshotCopyListener(IJKPlayerActivity activity, Bitmap bitmap, File file) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    public void onPixelCopyFinished(int code) {
        if (code == PixelCopy.SUCCESS) {
            // The path joins the directory with the activity's file name, so a directory /a/shots
            // and a name x.png give /a/shots/x.png.
            String path = file.getAbsolutePath() + "/" + activity.snapshotFileName;
            MediaAdapter.saveBitmap(bitmap, path);
        }
    }
}
