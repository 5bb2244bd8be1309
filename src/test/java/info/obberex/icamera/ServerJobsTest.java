/*
 * Tests the app's server jobs: time sync, phone login, the camera list, the update check and event
 * upload. Before each test an IcameraServer is run on its own thread on port 8890, System.out is
 * captured (that is where the server prints login codes), and privacy is marked as agreed. After
 * each test, output is restored and the test waits until the port refuses connections. Replies
 * come back on background threads, so the checks use await, which keeps the main looper running
 * while it waits.
 */
package info.obberex.icamera;

import static info.obberex.icamera.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database.BaseInfo;
import app.database.EventLog;

import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.IJKPlayerActivity;
import info.obberex.icamera.ui.home.SettingsActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.IcameraServer;

/** The jobs that talk to the app's server, against the stand-in on the configured port. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The update test replaces this server partway through, so the field always holds the one that
     * stop() must shut down.
     */
    private IcameraServer server;
    /**
     * Everything printed to System.out during a test goes here, and login() reads the check code
     * from it.
     */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();
    private final PrintStream out = System.out;

    @Before
    public void start() throws Exception {
        // The third argument is the stream URL a camera card later opens. With 2 as the second
        // argument the update check answers needupdt1; a server made with 1 answers needupdt0.
        server = new IcameraServer(8890, 2, "rtmp://localhost:1935/live/icamera");
        new Thread(server).start();
        // Autoflush makes each printed line land in sms at once, so await can see it.
        System.setOut(new PrintStream(sms, true));
        // Agreeing beforehand keeps the privacy dialog from becoming the latest dialog that
        // message() reads.
        TestUtil.agreePrivacy();
    }

    @After
    public void stop() throws Exception {
        System.setOut(out);
        TestUtil.down(server);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(int id) {
        return MainApplication.instance.getString(id);
    }

    /**
     * Starts the server time sync and waits until BaseInfo holds a non-zero server time.
     */
    private static void sync() {
        MainApplication.syncServerTime();
        await(() -> BaseInfo.load().sinceTimeServer != 0);
    }

    private static boolean change(EditTextPreference pref, String value) {
        // callChangeListener runs the preference's own check as if the user had entered the value.
        // The text is stored only when that check accepts it, which is what the preference does on
        // a real edit.
        boolean ok = pref.callChangeListener(value);
        if (ok) pref.setText(value);
        return ok;
    }

    /** Settings: phone (check code sent), code (login), nick; the rules refuse bad values. */
    private void login(String phone, String nick) {
        // The settings fragment is opened through SettingsActivityTest.open().
        SettingsActivity.SettingsFragment settings = info.obberex.icamera.ui.home.SettingsActivityTest.open();
        EditTextPreference phonePref = settings.findPreference("phone_num");
        EditTextPreference codePref = settings.findPreference("check_code");
        // "12345" is refused with the phoneerr dialog. A valid number is accepted and makes the
        // server print an SMS line.
        assertFalse(change(phonePref, "12345"));
        assertEquals(text(R.string.phoneerr), message());
        assertTrue(change(phonePref, phone));
        assertEquals(text(R.string.phoneok), message());
        await(() -> sms.toString().contains("SMS to " + phone));
        // (?s) lets .* cross line breaks, so the whole captured output reduces to the six digits
        // after this phone's line. For example, "SMS to 13800138000: check code 482913" gives
        // "482913".
        String code = sms.toString().replaceAll("(?s).*SMS to " + phone + ": check code (\\d{6}).*", "$1");
        assertFalse(change(codePref, "12a"));
        assertEquals(text(R.string.checkcodeerr), message());
        // The code tried here is always six digits and always different from the real one, so it
        // must fail with codeerr.
        assertFalse(change(codePref, code.equals("000000") ? "000001" : "000000"));
        assertEquals(text(R.string.codeerr), message());
        assertTrue(change(codePref, code));
        // A correct code logs in: both fields are disabled and the phone number is saved in
        // BaseInfo.
        assertFalse(phonePref.isEnabled() || codePref.isEnabled());
        assertEquals(phone, BaseInfo.load().phoneNum);
        EditTextPreference nickPref = settings.findPreference("camera_nick");
        // The nick "delete me" is refused with nickinvalid, while the given nick is accepted.
        assertFalse(change(nickPref, "delete me"));
        assertEquals(text(R.string.nickinvalid), message());
        assertTrue(change(nickPref, nick));
    }

    /**
     * Builds a fresh MainActivity and switches to the dashboard tab. The idle lets the fragment
     * start its camera list request.
     */
    private MainActivity dashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void timeSyncKeepsTheServersTimeAndFlags() {
        long before = System.currentTimeMillis();
        sync();
        // The stored server time is never earlier than the moment before the sync began.
        assertTrue(BaseInfo.load().sinceTimeServer >= before);
        // The sync also copies the server's flags into "switchFlags" in the "dict" preferences.
        assertEquals(server.flags, MainApplication.instance.getSharedPreferences("dict", 0).getString("switchFlags", ""));
    }

    @Test
    public void loggedInCamerasAreListedAndOpenTheirStream() {
        sync();
        login("13800138000", "门口");
        MainActivity activity = dashboard();
        ViewGroup cameras = activity.findViewById(R.id.cameras);
        // The logged-in camera shows up as one card, and the cached list ends with ":" and its
        // nick.
        await(() -> cameras.getChildCount() == 1);
        assertTrue(activity.getSharedPreferences("dict", 0).getString("camerasCache", "").endsWith(":门口"));
        cameras.getChildAt(0).performClick();
        // Clicking the card starts IJKPlayerActivity with the server's stream URL as the "params"
        // extra.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(IJKPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("rtmp://localhost:1935/live/icamera", play.getStringExtra("params"));
        // Refreshing rebuilds the list, which again holds one card.
        activity.findViewById(R.id.rfrshCameras).performClick();
        await(() -> cameras.getChildCount() == 1);
    }

    @Test
    public void aCardWhoseStreamCannotBeHadShowsThePullTimeout() throws Exception {
        sync();
        login("13800138001", "客厅");
        MainActivity activity = dashboard();
        ViewGroup cameras = activity.findViewById(R.id.cameras);
        await(() -> cameras.getChildCount() == 1);
        // With the server down, clicking the card ends in the pulltimeout dialog.
        TestUtil.down(server);
        cameras.getChildAt(0).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message().equals(text(R.string.pulltimeout)));
    }

    @Test
    public void dashboardAsksForAPhoneThenForAnotherCamera() {
        // With no phone saved, the dashboard shows nocamera, and its positive button opens
        // SettingsActivity.
        MainActivity activity = dashboard();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.nocamera), message());
        TestUtil.click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clearing the shadow dialogs makes the next await wait for a new dialog, not the old one.
        ShadowAlertDialog.reset();
        BaseInfo info = BaseInfo.load();
        // A phone number saved without a camera registered on it gives nocamera2.
        info.phoneNum = "13800138002";
        info.update();
        activity = dashboard();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.nocamera2), message());
    }

    @Test
    public void updateCheckGivesBothAnswersAndNeedsTheNetwork() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.version).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first click starts the store page intent, because without activity checking
        // Robolectric records any started intent.
        assertEquals("market://details?id=info.obberex.icamera", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, an intent that no activity resolves fails to start, and the
        // next click shows the needupdt1 dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.version).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.needupdt1), message());
        ShadowAlertDialog.reset();
        TestUtil.down(server);
        // A server built with 1 as its second argument makes the same click answer needupdt0.
        server = new IcameraServer(8890, 1, "-");
        new Thread(server).start();
        activity.findViewById(R.id.version).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.needupdt0), message());
        // With no active network, netinvalid appears straight away, with no server round trip.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.version).performClick();
        assertEquals(text(R.string.netinvalid), message());
    }

    @Test
    public void eventLogIsUploadedOnceTheTimeIsSynced() {
        // The first event is saved before any time sync.
        EventBroadcastReceiver.saveEvent("开始充电", 1000, "-");
        await(() -> BaseInfo.load().sinceTimeServer != 0 && !EventBroadcastReceiver.isUploading);
        // Once the time is synced and no upload is running, the first event has still not been
        // sent.
        assertTrue(server.events.isEmpty());
        EventBroadcastReceiver.saveEvent("停止充电", 2000, "-");
        // Saving a second event uploads both, oldest first.
        await(() -> server.events.size() == 2);
        assertTrue(server.events.get(0).contains("eventType=开始充电"));
        // The second stored log is marked reported = 1 once its upload is done.
        await(() -> EventLog.loadAll().get(1).reported == 1);
    }
}
