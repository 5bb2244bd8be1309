/*
 * Plays an event's video when its thumbnail is tapped. It looks up the video closest to the event.
 * If one is found, it logs the playback and opens IJKPlayerActivity with the file's absolute path
 * and an "mp4" media type. If none is found, it shows a "no event video" message instead.
 */
package app.media;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.database.EventRecord;
import app.dialog.DialogUtils;

import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.IJKPlayerActivity;
import info.obberex.icamera.ui.notifications.EventBrowser;

import java.io.File;

public final class EventPlayClickListener implements View.OnClickListener {

    public final EventAdapter adapter;
    public final EventRecord event;

    public EventPlayClickListener(EventAdapter adapter, EventRecord event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        Context context = adapter.context;
        // The adapter's context must be an EventBrowser, or this cast throws.
        EventBrowser eventBrowser = ((EventBrowser) context);
        File video = EventBrowser.findClosestVideo(event);
        // The null result is saved here so the message branch below runs exactly when playback was
        // skipped.
        boolean noVideo = video == null;
        if (video != null) {
            // 增加事件:播放视频
            EventBroadcastReceiver.saveEvent("播放事件视频", System.currentTimeMillis(),
                    "-");
            Intent playIntent = new Intent(eventBrowser, IJKPlayerActivity.class);
            // The player reads the "mediaType" and "params" extras, so both keys must stay as they
            // are.
            playIntent.putExtra("mediaType", "mp4");
            playIntent.putExtra("params", video.getAbsolutePath());
            eventBrowser.startActivity(playIntent);
        }

        if (noVideo) {
            DialogUtils.showMessage(eventBrowser, R.string.no_event_video);
        }
    }

}
