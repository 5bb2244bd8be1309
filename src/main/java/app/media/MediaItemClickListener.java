/*
 * Opens a media file when its list item is tapped. Files whose path ends in ".mp4" go to
 * IJKPlayerActivity. Every other file is opened in ImgViewer by its absolute path.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import info.obberex.icamera.ui.IJKPlayerActivity;
import info.obberex.icamera.ui.notifications.ImgViewer;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;

public final class MediaItemClickListener implements View.OnClickListener {

    public final File file;
    public final MediaAdapter adapter;

    public MediaItemClickListener(MediaAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // adapter.context must be a MediaBrowser, or this cast throws.
        Context context = (MediaBrowser) adapter.context;
        String path = file.getAbsolutePath();
        // 视频用播放器打开，其余按图片查看
        if (path.endsWith(".mp4")) {
            Intent playIntent = new Intent(context, IJKPlayerActivity.class);
            playIntent.putExtra("mediaType", "mp4");
            playIntent.putExtra("params", path);
            context.startActivity(playIntent);
        } else {
            // ImgViewer reads the path from the "imgPath" extra.
            Intent viewIntent = new Intent(context, ImgViewer.class);
            viewIntent.putExtra("imgPath", path);
            context.startActivity(viewIntent);
        }
    }
}
