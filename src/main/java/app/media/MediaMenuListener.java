/*
 * Popup menu handler for a single media file, offering delete and share. Delete first asks for
 * confirmation. It then removes the last matching database record for non-video files, deletes the
 * file, reloads the browser's list and logs an event. Share passes the file to the browser's share
 * helper and logs an export, showing a toast if sharing throws.
 */
package app.media;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import data.MediaRecord;
import app.dialog.DialogUtils;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;
import java.util.List;

public final class MediaMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MediaBrowser browser;
    public final File file;
    public final View view;

    public MediaMenuListener(MediaBrowser browser, View view, File file)
    {
        super();
        this.browser = browser;
        this.view = view;
        this.file = file;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.media_del:
                DialogUtils.showConfirmDialog(this.view.getContext(), R.string.tips, R.string.deltips, R.string.pstv, R.string.ngtv,
                        new DialogUtils.BooleanCallback() {
                    @Override
                    public final void onResult(boolean confirmed) {
                        if (confirmed) {
                            MediaMenuListener listener = MediaMenuListener.this;
                            boolean isVideo = listener.file.getAbsolutePath().endsWith(".mp4");
                            File file = listener.file;
                            if (!isVideo) {
                                // pictures are named after their timestamp; drop the matching record
                                List<MediaRecord> records = MediaRecord.query(0,
                                        Long.valueOf(file.getName().substring(0, file.getName().length() - 4)));
                                if (records.size() > 0) {
                                    // When several records match, only the last one in the
                                    // returned list is deleted.
                                    MediaRecord.delete(records.get(records.size() - 1).id);
                                }
                            }
                            // The list is reloaded only when a file was actually there to delete,
                            // but the event is logged either way.
                            if (file.exists()) {
                                file.delete();
                                listener.browser.loadMedia();
                            }
                            EventBroadcastReceiver.saveEvent("删除图片/视频", System.currentTimeMillis(), "-");
                        }
                    }
                });
                break;
            case R.id.media_send:
                // A share failure is shown, and only a share is logged as an export.
                try {
                    MediaBrowser.shareFile(this.view.getContext(), this.file);
                    EventBroadcastReceiver.saveEvent("导出图片/视频", System.currentTimeMillis(), "-");
                } catch (Exception e) {
                    MainActivity.showToast(this.view.getContext().getResources().getString(R.string.refreshed), this.view.getContext());
                }
                break;
            default:
                break;
        }
        // Returns false for every item, so the click is reported as not consumed.
        return false;
    }
}
