/*
 * Robolectric tests for the event browser, media browser, image viewer and player activity, run
 * against real files and real rows in event_table. setUp marks external storage as mounted and
 * fixes sinceTimeServer at 42, so all media lands in camera42. The picture and event helpers
 * create the JPEGs and rows each test needs. clickMenu and confirm always act on the most recently
 * shown popup or alert, so each must come after the action that opened it. Spinner changes only
 * take effect once the main looper is idled.
 */
package info.obberex.icamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.database.BaseInfo;
import app.database.EventRecord;
import app.media.EventAdapter;
import app.media.EventCleanupTask;
import app.media.MediaAdapter;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.TestUtil;
import info.obberex.icamera.ui.notifications.EventBrowser;
import info.obberex.icamera.ui.notifications.ImgViewer;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
    /**
     * Milliseconds in one day, used to place events and files that many days before now.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * A single timestamp for the whole test, so file names built from it match the times inserted
     * into the database.
     */
    private final long now = System.currentTimeMillis();
    private File cameraDir;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first application it saw; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // External storage must report mounted before getExternalFilesDir is used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseInfo info = BaseInfo.load();
        // The camera folder name is built from this value: 42 gives camera42, the folder every
        // browser here reads.
        info.sinceTimeServer = 42;
        info.update();
        cameraDir = new File(MainApplication.instance.getExternalFilesDir("media"), "camera42");
        cameraDir.mkdirs();
    }

    private File picture(String name) throws Exception {
        File file = new File(cameraDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 64x48 JPEG so the browsers and the viewer decode an actual bitmap. The
            // ImgViewer check later expects the width 64.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /**
     * Inserts an event row directly, using the table's own column names, plus two photos named
     * from the time: time 1000 gives 1000p.jpg and 1000n.jpg. reported starts at -1, the state in
     * which the report menu item is offered. Returns the new row id.
     */
    private long event(int type, long time) throws Exception {
        ContentValues values = new ContentValues();
        values.put("evenTime", time);
        values.put("evenType", type);
        values.put("photoPainted", picture(time + "p.jpg").getPath());
        values.put("photoNoPainted", picture(time + "n.jpg").getPath());
        values.put("reported", -1);
        return EventRecord.db.insert("event_table", null, values);
    }

    private static void clickMenu(int id) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Robolectric does not display popup menus, so the item is looked up by id and passed to
        // the menu's click listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
    }

    private static void confirm() {
        TestUtil.click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void eventBrowserFiltersByTypeAndDate() throws Exception {
        // Two events a few seconds old with different types, and a ten-day-old event of the first
        // type.
        event(10000, now - 1000);
        event(10001, now - 2000);
        event(10000, now - 10 * DAY);
        EventBrowser browser = Robolectric.buildActivity(EventBrowser.class).setup().get();
        // The default type and date filters list only one of the three.
        assertEquals(1, browser.eventList.getAdapter().getItemCount());
        ((Spinner) browser.findViewById(R.id.dateSpinner)).setSelection(3);
        // Spinner selection callbacks are posted, so the looper must idle before the list is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Date position 3 widens the range enough to take in the ten-day-old event of the same
        // type, and choosing it shows the ai_saving_duration alert.
        assertEquals(2, browser.eventList.getAdapter().getItemCount());
        assertEquals(browser.getString(R.string.ai_saving_duration), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((Spinner) browser.findViewById(R.id.eventypeSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Type position 1 leaves a single row.
        assertEquals(1, browser.eventList.getAdapter().getItemCount());
    }

    /**
     * Creates a holder and binds position 0 through the adapter itself, so the test does not
     * depend on the list laying out its children.
     */
    private EventAdapter.EventViewHolder bindFirst(EventBrowser browser) {
        EventAdapter adapter = (EventAdapter) browser.eventList.getAdapter();
        EventAdapter.EventViewHolder holder = adapter.onCreateViewHolder(browser.eventList, 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void eventPlaysItsClipOrSaysThereIsNone() throws Exception {
        event(10000, now - 5000);
        EventBrowser browser = Robolectric.buildActivity(EventBrowser.class).setup().get();
        EventAdapter.EventViewHolder holder = bindFirst(browser);
        // The caption for type 10000 ends with a line break.
        assertEquals("有人进入画面\n", holder.caption.getText().toString());
        holder.thumbnail.performClick();
        // With no clip in camera42, tapping the thumbnail only shows the no_event_video alert.
        assertEquals(browser.getString(R.string.no_event_video), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty file is enough here. Its name is a timestamp two seconds after the event at now
        // - 5000.
        File clip = new File(cameraDir, (now - 3000) + ".mp4");
        clip.createNewFile();
        holder.thumbnail.performClick();
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the clip's absolute path in the params extra.
        assertEquals(clip.getAbsolutePath(), play.getStringExtra("params"));
    }

    @Test
    public void eventLongPressReportsSharesAndDeletes() throws Exception {
        event(10000, now - 5000);
        EventBrowser browser = Robolectric.buildActivity(EventBrowser.class).setup().get();
        assertTrue(bindFirst(browser).thumbnail.performLongClick());
        clickMenu(R.id.event_send_event_check_pok);
        // Confirming the report changes the row's reported value from -1 to 1.
        confirm();
        assertEquals(1, EventRecord.queryEvents(10000, 0).get(0).reported);
        // The list is rebuilt from the database so the next bind sees the new reported value.
        browser.refreshEvents();
        bindFirst(browser).thumbnail.performLongClick();
        // Once the event is reported, the report item no longer appears in its menu.
        assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.event_send_event_check_pok));
        // Uses the popup opened by the second long press.
        clickMenu(R.id.event_send_event_img);
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and carries the photo as EXTRA_STREAM. That
        // stream is built through FileProvider, which is why setUp clears FileProvider's cache.
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // The photo path is read before deleting, because the row is gone afterwards.
        String photo = EventRecord.queryEvents(0, 0).get(0).photoPainted;
        clickMenu(R.id.event_del);
        confirm();
        assertTrue(EventRecord.queryEvents(0, 0).isEmpty());
        // Deleting removes the painted photo file along with the row, and the adapter ends up
        // empty.
        assertFalse(new File(photo).exists());
        assertEquals(0, browser.eventList.getAdapter().getItemCount());
    }

    @Test
    public void cleanupRemovesEventsAndThumbnailsPastRetention() throws Exception {
        // One event is 50 days old and one is a day old. Thumbnails named after the same times sit
        // in media/thumbnail.
        event(10000, now - 50 * DAY);
        event(10000, now - DAY);
        File thumbs = new File(MainApplication.instance.getExternalFilesDir("media"), "thumbnail");
        thumbs.mkdirs();
        File oldThumb = new File(thumbs, (now - 50 * DAY) + ".jpg");
        File newThumb = new File(thumbs, (now - DAY) + ".jpg");
        oldThumb.createNewFile();
        newThumb.createNewFile();
        EventBrowser browser = Robolectric.buildActivity(EventBrowser.class).setup().get();
        // run is called on the test thread. It must drop the 50-day row and its thumbnail and keep
        // the one-day ones, so the retention limit lies between 1 and 50 days.
        new EventCleanupTask(browser).run();
        List<EventRecord> left = EventRecord.queryEvents(0, 0);
        assertEquals(1, left.size());
        assertEquals(now - DAY, left.get(0).eventTime);
        assertFalse(oldThumb.exists());
        assertTrue(newThumb.exists());
    }

    @Test
    public void mediaBrowserShowsOpensSharesAndDeletes() throws Exception {
        // photo is dated now. A second picture gets a modification time ten days back so the
        // default date range hides it.
        File photo = picture(now + ".jpg");
        picture((now - 10 * DAY) + ".jpg").setLastModified(now - 10 * DAY);
        File clip = new File(cameraDir, "v.mp4");
        clip.createNewFile();
        // The clip file itself is empty, so its 90x160 frame is registered with the metadata
        // shadow under the lowercased path at time 300.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath().toLowerCase(), 300, Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        MediaBrowser browser = Robolectric.buildActivity(MediaBrowser.class).setup().get();
        RecyclerView list = browser.mediaList;
        MediaAdapter adapter = (MediaAdapter) list.getAdapter();
        // The default range lists the clip and the new photo, with the clip at position 0.
        assertEquals(2, adapter.getItemCount());
        MediaAdapter.MediaViewHolder clipHolder = (MediaAdapter.MediaViewHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(clipHolder, 0);
        Bitmap thumb = ((BitmapDrawable) clipHolder.image.getDrawable()).getBitmap();
        // The portrait frame becomes a square thumbnail one third of getThumbSize() wide.
        assertEquals(MediaAdapter.getThumbSize() / 3, thumb.getWidth());
        assertEquals(thumb.getWidth(), thumb.getHeight());
        MediaAdapter.MediaViewHolder photoHolder = (MediaAdapter.MediaViewHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(photoHolder, 1);
        // Binding a photo writes its thumbnail under media/thumbnail with the same file name.
        assertTrue(new File(MainApplication.instance.getExternalFilesDir("media"), "thumbnail/" + photo.getName()).exists());
        clipHolder.image.performClick();
        // A clip opens the player with its path in params. A photo opens ImgViewer with imgPath.
        assertEquals(clip.getAbsolutePath(), shadowOf(browser).getNextStartedActivity().getStringExtra("params"));
        photoHolder.image.performClick();
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(ImgViewer.class.getName(), view.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), view.getStringExtra("imgPath"));
        ImgViewer viewer = Robolectric.buildActivity(ImgViewer.class, view).setup().get();
        // The viewer decodes the full picture, so its bitmap is 64 wide, the size picture writes.
        assertEquals(64, ((BitmapDrawable) viewer.imageView.getDrawable()).getBitmap().getWidth());
        photoHolder.image.performLongClick();
        // Send and delete are both clicked from the popup opened by this one long press.
        clickMenu(R.id.media_send);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(browser).getNextStartedActivity().getAction());
        clickMenu(R.id.media_del);
        confirm();
        assertFalse(photo.exists());
        // Only the clip remains in the default range.
        assertEquals(1, browser.mediaList.getAdapter().getItemCount());
        ((Spinner) browser.findViewById(R.id.date_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Date position 3 brings the ten-day-old picture back, giving two items.
        assertEquals(2, browser.mediaList.getAdapter().getItemCount());
    }

    @Test
    public void playerPlaysAFileOrAStreamAndSavesSnapshots() {
        // With mediaType mp4 the params value is played as a file path.
        Intent file = new Intent(MainApplication.instance, IJKPlayerActivity.class).putExtra("mediaType", "mp4").putExtra("params", "/sdcard/a.mp4");
        IJKPlayerActivity player = Robolectric.buildActivity(IJKPlayerActivity.class, file).setup().get();
        assertEquals("/sdcard/a.mp4", shadowOf(player.videoView).getVideoPath());
        Intent stream = new Intent(MainApplication.instance, IJKPlayerActivity.class).putExtra("mediaType", "rtmp")
                .putExtra("params", "rtmp://localhost/live/icamera").putExtra("sts", "7");
        // A stream is played by URI. sts names the snapshot folder, here camera7.
        player = Robolectric.buildActivity(IJKPlayerActivity.class, stream).setup().get();
        assertEquals("rtmp://localhost/live/icamera", shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());
        player.takeSnapshot();
        File snapshot = new File(MainApplication.instance.getExternalFilesDir("media"), "camera7/" + player.snapshotFileName);
        // The test waits until the snapshot file has content instead of checking it once.
        TestUtil.await(() -> snapshot.length() > 0);
    }
}
