/*
 * Carries out the action chosen from an event's popup menu. Delete and "report inaccurate" first
 * ask for confirmation and act only on a positive answer. Delete removes the event and refreshes
 * the list. The report action sets reported to 1 and writes the record back to event_table. The
 * two share actions send the painted image or the closest video through MediaBrowser.shareFile,
 * and show a toast if that throws. Each completed action logs an entry through
 * EventBroadcastReceiver.saveEvent with a label, the current time and "-".
 */
package app.media;

import android.content.ContentValues;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.database.EventRecord;
import app.dialog.DialogUtils;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.notifications.EventBrowser;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;
import java.util.Objects;

public final class EventMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final EventBrowser browser;
    public final View anchorView;
    public final EventRecord event;

    public EventMenuItemClickListener(EventBrowser browser, View anchorView, EventRecord event) {
        this.browser = browser;
        this.anchorView = anchorView;
        this.event = event;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int menuId = item.getItemId();
        File targetFile;
        // A menu id not listed here does nothing.
        switch (menuId) {
            case R.id.event_del:
                // 使用DialogUtils显示确认对话框
                DialogUtils.showConfirmDialog(anchorView.getContext(), R.string.tips, R.string.deltips, R.string.pstv, R.string.ngtv, res -> {
                    // The callback runs after the user answers. A negative answer leaves the event
                    // untouched and logs nothing.
                    if (res) {
                        EventBrowser.deleteEvent(browser, event);
                        // The refresh comes after the delete so the removed event disappears from
                        // the list.
                        browser.refreshEvents();
                        EventBroadcastReceiver.saveEvent("删除事件", System.currentTimeMillis(),
                                "-");
                    }
                });
                break;
            case R.id.event_send_event_img:
                // An exception from sharing is caught and shown. Only a share is logged as an export.
                try {
                    targetFile = new File(event.photoPainted);
                    MediaBrowser.shareFile(anchorView.getContext(), targetFile);
                    EventBroadcastReceiver.saveEvent("导出事件图片", System.currentTimeMillis(),
                            "-");
                } catch (Exception e) {
                    MainActivity.showToast(anchorView.getContext().getResources().getString(R.string.refreshed), anchorView.getContext());
                }
                break;
            case R.id.event_send_event_video:
                // The video lookup is outside the try, so only the share and its log entry are
                // guarded by the toast fallback.
                targetFile = EventBrowser.findClosestVideo(event);
                try {
                    MediaBrowser.shareFile(anchorView.getContext(), targetFile);
                    EventBroadcastReceiver.saveEvent("导出事件视频", System.currentTimeMillis(),
                            "-");
                } catch (Exception e) {
                    MainActivity.showToast(anchorView.getContext().getResources().getString(R.string.refreshed), anchorView.getContext());
                }
                break;
            case R.id.event_send_event_check_pok:
                // 使用DialogUtils显示确认对话框
                DialogUtils.showConfirmDialog(anchorView.getContext(), R.string.tips, R.string.check_event_pok_tips, R.string.pstv, R.string.ngtv, res -> {
                    if (res) {
                        // The flag is set before the values are built, so the row written below
                        // carries reported = 1. The long-press menu then hides this item for the
                        // event.
                        event.setReported(1);
                        // 将更新后的事件写回数据库
                        ContentValues values = new ContentValues();
                        // Every field of the record is written back, not only reported, under the
                        // column names used here.
                        values.put("evenTime", event.eventTime);
                        values.put("evenType", event.eventType);
                        values.put("photoPainted", event.photoPainted);
                        values.put("photoNoPainted", event.photoNoPainted);
                        values.put("video", event.video);
                        values.put("reported", event.reported);
                        values.put("bid", event.bid);
                        values.put("exten", event.exten);
                        // The row is matched by concatenating eventId into the where clause, so
                        // only that event's row is updated.
                        String where = "eventId=" + event.eventId;
                        EventRecord.db.update("event_table", values, where, null);
                        // This throws when photoNoPainted is null. The update has already been
                        // written by then, but the log entry below is skipped.
                        Objects.requireNonNull(event.photoNoPainted);
                        EventBroadcastReceiver.saveEvent("报告检测不准", System.currentTimeMillis(),
                                "-");
                    }
                });
                break;
        }
        return false;
    }
}
