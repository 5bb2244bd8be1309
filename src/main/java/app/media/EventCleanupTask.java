/*
 * Removes expired media in two passes, both using the same "now". First it deletes every event
 * record whose age is more than the browser's retention period. Then it deletes thumbnail files in
 * the media/thumbnail folder, using the time encoded at the start of each file name. Because it is
 * a Runnable, it can run off the UI thread.
 */
package app.media;

import app.database.EventRecord;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.ui.notifications.EventBrowser;

import java.io.File;
import java.util.List;

public final class EventCleanupTask implements Runnable {

    public final EventBrowser browser;

    public EventCleanupTask(EventBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void run() {
        List<EventRecord> events = EventRecord.queryEvents(0, 0);
        long current = System.currentTimeMillis();
        for (EventRecord evt : events) {
            long diff = current - evt.eventTime;
            // The comparison is strict, so a record exactly retentionMillis old is kept.
            if (diff > browser.retentionMillis) {
                EventBrowser.deleteEvent(browser, evt);
            }
        }
        File storeFolder = MainApplication.instance.getExternalFilesDir("media");
        File cacheFolder = new File(storeFolder, "thumbnail");
        if (cacheFolder.exists()) {
            for (File target : cacheFolder.listFiles()) {
                // The first 13 characters of the name are read as a millisecond time. A name
                // shorter than 13 characters, or one with non-digits there, throws and stops the
                // cleanup of the remaining files.
                long fileTime = Long.valueOf(target.getName().substring(0, 13));
                long timeVariance = current - fileTime;
                if (timeVariance > browser.retentionMillis) {
                    target.delete();
                }
            }
        }

    }
}
