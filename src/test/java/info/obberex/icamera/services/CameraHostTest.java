/*
 * Drives the home page's camera controls in Robolectric. Shadow codecs turn every input into a
 * small fixed output, and a shadow audio source gives timed partial reads. host() does the
 * system's part by creating the DeamonCamera service the app starts and destroying it when the app
 * stops it. The shared CameraState is reset before each test, while scheduled work and the service
 * are cleared after it. The live-push test runs a local nginx RTMP server and reads the FLV file
 * it records.
 */
package info.obberex.icamera.services;

import static info.obberex.icamera.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.database.BaseInfo;
import app.database.EventLog;
import app.database.EventRecord;
import app.database.StopEventClipTask;
import app.net.CameraState;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.TestUtil;
import info.obberex.icamera.jni.PredictNative;
import info.obberex.icamera.jni.RtmpPusher;
import info.obberex.icamera.ui.home.HomeFragment;
import info.obberex.icamera.ui.home.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import util.AppExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The home page's camera jobs, with Robolectric hosting the app and starting the service it asks for. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncoder.class)
public class CameraHostTest {
    private final MainApplication app = MainApplication.instance;
    /**
     * CameraState is one instance shared with the app across tests, so its flags must be reset in
     * setUp and can be set directly by tests.
     */
    private final CameraState state = CameraState.INSTANCE;
    /**
     * Stays null until host() sees a start, and is set back to null when the app stops the
     * service.
     */
    private ServiceController<DeamonCamera> service;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() {
        TestUtil.agreePrivacy();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaCodec.CodecConfig.Codec codec = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Input over 100000 bytes, which a full video frame always is, gives 2000 output
                // bytes; smaller audio input gives 20. Bytes 3 and 4 are set so every output
                // begins 0, 0, 0, 1, 0x65.
                byte[] data = new byte[in.remaining() > 100000 ? 2000 : 20];
                data[3] = 1;
                data[4] = 0x65;
                out.put(data);
            }

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, MediaCrypto crypto, int flags) {
                // The csd buffers are set on the format when the encoder is configured, so the
                // output format carries them.
                format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
            }
        };
        // The video buffers hold 1280 × 720 × 3 / 2 = 1382400 bytes, one 1280×720 frame at 12 bits
        // per pixel. The audio buffers hold 8820 bytes, a tenth of the 88200-byte rate the audio
        // source assumes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2, codec));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8820, 8820, codec));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // a read gives less than a whole buffer, and not a divisor of the byte rate
                SystemClock.sleep(6000 * 1000L / 88200);
                return 6000;
            }
        });
        state.running = state.recordingVideo = state.micEnabled = state.pushing = state.snapshotRequested = state.keepInBackground = false;
        state.cameraSelector = u.p_2.c;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home fragment is the nav host's primary child once setup has finished.
        home = (HomeFragment) ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main))
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @After
    public void tearDown() {
        // an event's clip ends 10 s later: not in the next test
        ((ScheduledThreadPoolExecutor) AppExecutors.executor).getQueue().clear();
        if (service != null) service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: the service the app starts is created, the one it stops is destroyed. */
    private DeamonCamera host() {
        // A stop request destroys the running service. A start request then builds a new one; with
        // neither, the service from the earlier call is kept.
        if (shadowOf(app).getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) service = Robolectric.buildService(DeamonCamera.class, started).create().startCommand(0, 1);
        DeamonCamera camera = service.get();
        // Returning only after the analyzer has counted more than 6 frames means the camera
        // pipeline is delivering frames.
        await(() -> camera.analyzer != null && camera.analyzer.frameCount > 6);
        return camera;
    }

    private DeamonCamera running() {
        // Granting the permission and telling the fragment directly skips the request dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        home.updateCameraPermission(true);
        return host();
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) home.lastActionTime = 0;
        // The event is dispatched through the preview view itself, so the fragment's touch
        // handling sees it as it would a real touch.
        home.binding.preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private boolean logged(String type) {
        for (EventLog log : EventLog.loadAll()) if (log.eventType.equals(type)) return true;
        return false;
    }

    private File[] media(String suffix) {
        // Media is saved under the app's external "media" directory, in a folder named camera plus
        // the server time. listFiles returns null for a missing folder, which becomes an empty
        // array.
        File dir = new File(app.getExternalFilesDir("media"), "camera" + BaseInfo.load().sinceTimeServer);
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void aTapAsksForTheCameraThenFramesReachThePreview() {
        // Resolution "1" must lead to the 1280×720 use case checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("resolution", "1").commit();
        // A tap without camera permission shows the usage note and requests CAMERA.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, home.binding.reqPermNtfy.getVisibility());
        assertTrue(home.binding.reqPermNtfy.getText().toString().startsWith("相机权限使用说明"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The granted result sets permissionResult to 1, and the app then starts the service that
        // host() creates.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA, MainActivity.permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, MainActivity.permissionResult);
        DeamonCamera camera = host();
        await(() -> home.binding.reqPermNtfy.getVisibility() == View.INVISIBLE);
        assertTrue(state.running);
        assertNotNull(shadowOf(camera).getLastForegroundNotification());
        assertEquals(new Size(1280, 720), camera.useCase.b());
        await(() -> ((BitmapDrawable) home.binding.preview.getDrawable()).getBitmap().getWidth() == 1280);
        state.micEnabled = true;
        // The mic icon follows state.micEnabled, which is set here directly and not by a click.
        await(() -> shadowOf(home.binding.micBtn.getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_mic_none_24_active);
        touch(MotionEvent.ACTION_DOWN, 40, 30);
        touch(MotionEvent.ACTION_UP, 42, 31);
        // The focus point is the release position divided by the view size, so x = 42 / width and
        // y = 31 / height.
        assertEquals(42f / home.binding.preview.getWidth(), camera.camera.focusPoint.x, 1e-5f);
        assertEquals(31f / home.binding.preview.getHeight(), camera.camera.focusPoint.y, 1e-5f);
    }

    @Test
    public void snapshotRecordAndMicrophone() {
        running();
        home.binding.tkptBtn.performClick();
        assertEquals(text(R.string.tkptok), toast());
        // A snapshot writes one non-empty jpg and clears snapshotRequested, and the event log
        // records 主动截屏.
        await(() -> media(".jpg").length == 1 && media(".jpg")[0].length() > 0 && !state.snapshotRequested);
        assertTrue(logged("主动截屏"));

        home.binding.micBtn.performClick();
        // Without RECORD_AUDIO the mic button shows the reqpmisn dialog, and declining it sets
        // permissionDialogState to 1.
        assertEquals(text(R.string.reqpmisn), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TestUtil.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, MainActivity.permissionDialogState);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.binding.micBtn.performClick();
        assertTrue(state.micEnabled);
        assertEquals(text(R.string.micOn), toast());

        CameraAiService ai = state.cameraService.analyzer;
        home.binding.recBtn.performClick();
        assertEquals(text(R.string.recstart), toast());
        // Recording starts a session whose muxer is running, with an audio encoder because the mic
        // is on.
        await(() -> ai.session != null && ai.session.muxerStarted && ai.session.audioEncoder != null);
        await(() -> ai.session.audioBufferInfo.size > 0 && ai.session.audioTimeUs > 0);
        assertEquals(0, ai.session.audioBufferInfo.flags);
        // Audio time moves forward in whole reads: 1000000 × 6000 / 88200 = 68027 µs per 6000-byte
        // read, so every timestamp is a multiple of 68027.
        assertEquals(0, ai.session.audioTimeUs % (1000000L * 6000 / 88200));
        File clip = ai.session.outputFile;
        home.binding.micBtn.performClick();
        // While recording, the mic cannot be switched, and the app answers with plsstoprec.
        assertEquals(text(R.string.plsstoprec), toast());
        home.binding.recBtn.performClick();
        assertEquals(text(R.string.recstop), toast());
        // Stopping ends the session and leaves a non-empty mp4, logged as 主动录像.
        await(() -> ai.session == null);
        assertTrue(clip.getName().endsWith(".mp4") && clip.length() > 0);
        assertTrue(logged("主动录像"));
        home.binding.micBtn.performClick();
        assertFalse(state.micEnabled);
        assertEquals(text(R.string.micOff), toast());
    }

    @Test
    public void zoomSwitchMenuAndPushStop() {
        DeamonCamera camera = running();
        // Zooming out from the start gives the limit toast. Each zoom-in adds 0.1, so nine clicks
        // reach 0.9 and a tenth gives the upper limit toast.
        home.binding.zoomout.performClick();
        assertEquals(text(R.string.zoom_out_limit), toast());
        for (int i = 0; i < 9; i++) home.binding.zoomin.performClick();
        assertEquals(0.9f, camera.camera.zoom, 0.01f);
        home.binding.zoomin.performClick();
        assertEquals(text(R.string.zoom_in_limit), toast());

        home.binding.facingBtn.performClick();
        // Switching the camera stops and restarts the service, so host() builds the new one, which
        // uses the other lens.
        DeamonCamera front = host();
        assertEquals(u.p_2.b.lensFacing, front.camera.lensFacing);

        home.binding.pushButton.performClick();
        // Pressing the push button while not pushing only shows nopushing.
        assertEquals(text(R.string.nopushing), toast());

        home.binding.moreBtn.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener more = shadowOf(menu).getOnMenuItemClickListener();
        // The menu's camerap item opens SettingsActivity. backen sets keepInBackground and goes to
        // the home screen, and stop clears running and keepInBackground. backen while stopped only
        // shows tips_backen_menu, and start sets running again so host() can rebuild the service.
        more.onMenuItemClick(menu.getMenu().findItem(R.id.camerap));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        more.onMenuItemClick(menu.getMenu().findItem(R.id.backen));
        assertTrue(state.keepInBackground && shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        more.onMenuItemClick(menu.getMenu().findItem(R.id.stop));
        assertFalse(state.running || state.keepInBackground);
        more.onMenuItemClick(menu.getMenu().findItem(R.id.backen));
        assertEquals(text(R.string.tips_backen_menu), toast());
        more.onMenuItemClick(menu.getMenu().findItem(R.id.start));
        assertTrue(state.running);
        host();
    }

    @Test
    public void anAiEventIsStoredWithItsPicturesClipAndNotification() {
        DeamonCamera camera = running();
        CameraAiService ai = camera.analyzer;
        assertTrue(ai.modelsReady);
        assertTrue(PredictNative.instance.ndPipelineHandle != 0);
        // Loading a model name the native side does not know returns false.
        assertFalse(PredictNative.instance.loadModel("yv8nc_something_else"));
        int w = 64, h = 48;
        for (int i = 0; i < 6; i++) {
            // Six events with id 10001 are recorded from a zeroed 64×48 frame of 64 × 48 × 3 / 2 =
            // 4608 bytes.
            ai.recordEvent(new u.r0(w, h, new byte[w * h * 3 / 2], null), 10001, 1, 1, 30, 30);
        }
        List<EventRecord> events = EventRecord.queryEvents(10001, 0);
        assertEquals(6, events.size());
        for (EventRecord event : events) {
            // Each stored event is not yet reported, has two different picture paths, and both
            // files end up written.
            assertTrue(event.reported < 0);
            assertNotEquals(event.photoNoPainted, event.photoPainted);
            await(() -> new File(event.photoNoPainted).length() > 0 && new File(event.photoPainted).length() > 0);
        }
        assertTrue(TimestampStore.getTimestamp(10000) > 0);
        // An event starts a clip recording.
        assertTrue(state.recordingVideo);
        await(() -> ai.session != null);
        // The clip's stop task is run directly, so the test does not wait the 10 s it is scheduled
        // for.
        new StopEventClipTask().run();
        await(() -> ai.session == null && media(".mp4").length == 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The event notification is posted with id 10001.
        await(() -> shadowOf(manager).getNotification(10001) != null);
        // storage gone: the event keeps no pictures, and frames go on though a clip is asked for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ai.recordEvent(new u.r0(w, h, new byte[w * h * 3 / 2], null), 10001, 1, 1, 30, 30);
        // With storage unmounted, the event count stays at 6, and the frame counter must still go
        // up while recordingVideo is set.
        assertEquals(6, EventRecord.queryEvents(10001, 0).size());
        long frames = ai.frameCount;
        await(() -> state.recordingVideo && ai.frameCount > frames + 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // With ai_notify off and person_switch on, a new service loads the main pipeline, and its
        // event queues no notification.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ai_notify", false).putBoolean("person_switch", true).commit();
        CameraAiService person = new CameraAiService();
        assertTrue(person.modelsReady && PredictNative.instance.mainPipelineHandle != 0);
        person.recordEvent(new u.r0(w, h, new byte[w * h * 3 / 2], null), 10002, 0, 0, 0, 0);
        assertTrue(person.notifications.queue.isEmpty());
    }

    @Test
    public void livePushSendsVideoAndAudioUntilStopped() throws Exception {
        File dir = new File(app.getCacheDir(), "rtmp");
        dir.mkdirs();
        File conf = new File(dir, "nginx.conf");
        Files.write(conf.toPath(), ("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so; daemon off; master_process off;"
                + " pid " + dir + "/nginx.pid; error_log " + dir + "/error.log; events {} rtmp { server { listen 127.0.0.1:19350;"
                + " application live { live on; record all; record_path " + dir + "; } } }").getBytes());
        // The process runs in the foreground with stderr merged into stdout, and the finally block
        // always destroys it.
        Process nginx = new ProcessBuilder("/usr/sbin/nginx", "-p", dir.getPath(), "-c", conf.getPath()).redirectErrorStream(true).start();
        try {
            // The privacy_stream settings give the push target the pusher must use.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("privacy_stream", true)
                    .putString("privacy_stream_url", "rtmp://localhost:19350/live/test").commit();
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
            CameraAiService ai = running().analyzer;
            home.binding.micBtn.performClick();
            state.setPushing(true);
            // The test waits for the session to report pushState 101 before checking the pusher's
            // URL.
            await(() -> ai.session != null && ai.session.pushState == 101);
            assertEquals("rtmp://localhost:19350/live/test", RtmpPusher.streamUrl);
            File flv = new File(dir, "test.flv");
            // Both audio (8) and video (9) tags must show up in the recorded file.
            await(() -> flvTags(flv).contains(8) && flvTags(flv).contains(9));
            home.binding.pushButton.performClick();
            assertEquals(text(R.string.pushingstoped), toast());
            assertFalse(state.pushing);
            // Stopping the push ends the session and clears the pusher's URL.
            await(() -> ai.session == null && RtmpPusher.streamUrl.isEmpty());
        } finally {
            nginx.destroy();
        }
    }

    /** The FLV tag types the server recorded: 8 audio, 9 video. */
    private static Set<Integer> flvTags(File flv) {
        Set<Integer> types = new HashSet<>();
        try {
            byte[] b = Files.readAllBytes(flv.toPath());
            // The first tag starts at offset 13, after the 9-byte file header and a 4-byte size.
            // Each tag takes an 11-byte header, its data size (24-bit big-endian at o+1..o+3), and
            // a 4-byte trailing size, so a 256-byte tag moves o forward by 271. The loop stops
            // when a full header no longer fits.
            for (int o = 13; o + 11 <= b.length; o += 15 + ((b[o + 1] & 0xff) << 16 | (b[o + 2] & 0xff) << 8 | (b[o + 3] & 0xff))) {
                // The tag type is the first byte of each tag header.
                types.add((int) b[o]);
            }
        } catch (IOException e) {
            // not recorded yet
        }
        return types;
    }
}
