/*
 * Tests SettingsActivity and its fragment: the stream URL, the checks on the privacy stream
 * switch, the fragment's link to its activity after recreation, resolution changes with a loaded
 * model, and locking the phone and code fields. Each test commits values to the default or dict
 * SharedPreferences and then builds a fresh page with open so the fragment reads them.
 */
package info.obberex.icamera.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import app.database.BaseInfo;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.jni.PredictNative;
import info.obberex.icamera.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The default preferences, where the settings screen keeps its values.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance);

    /**
     * Public and static so other tests can reach the same fragment.
     */
    public static SettingsActivity.SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void streamUrlIsTheCustomOneOnlyWhileTheSwitchIsOn() {
        // While the switch is off the URL is the built-in rtmpurl string, even after a custom
        // address has been saved.
        assertEquals(MainApplication.instance.getString(R.string.rtmpurl), SettingsActivity.getStreamUrl());
        prefs.edit().putString("privacy_stream_url", "rtmp://localhost/live/mine").commit();
        assertEquals(MainApplication.instance.getString(R.string.rtmpurl), SettingsActivity.getStreamUrl());
        prefs.edit().putBoolean("privacy_stream", true).commit();
        // The custom address is used only once privacy_stream is true.
        assertEquals("rtmp://localhost/live/mine", SettingsActivity.getStreamUrl());
    }

    @Test
    public void privacyStreamNeedsAVerifiedPhoneThenTheServersFlag() {
        Preference stream = open().findPreference("privacy_stream");
        assertFalse(stream.callChangeListener(true));
        // With no phone the change is refused with nophone1, and that alert is closed before the
        // next check.
        assertEquals(MainApplication.instance.getString(R.string.nophone1), lastMessage());
        TestUtil.click(AlertDialog.BUTTON_POSITIVE);
        // Switching the stream off is accepted.
        assertTrue(stream.callChangeListener(false));

        BaseInfo info = BaseInfo.load();
        info.phoneNum = "13800138000";
        info.update();
        // With a phone but no switchFlags entry, the switch is refused with anquan_invalid.
        assertFalse(open().findPreference("privacy_stream").callChangeListener(true));
        assertEquals(MainApplication.instance.getString(R.string.anquan_invalid), lastMessage());
        // "01" has 0 as its first character, so the switch is still refused. "10" sets it and the
        // switch is accepted. Fall-down in AiFragmentTest reads the second character instead.
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("switchFlags", "01").commit();
        assertFalse(open().findPreference("privacy_stream").callChangeListener(true));
        assertEquals(MainApplication.instance.getString(R.string.anquan_invalid), lastMessage());
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("switchFlags", "10").commit();
        assertTrue(open().findPreference("privacy_stream").callChangeListener(true));
    }

    @Test
    public void theRecreatedPageKeepsItsActivity() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        // After recreate, the fragment's settingsActivity must be the new activity, not the
        // destroyed one.
        assertEquals(activity, ((SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings)).settingsActivity);
    }

    @Test
    public void aNewResolutionReinitsTheCreatedDetectors() {
        // Loading a model first means a detector exists when the resolution change arrives.
        assertTrue(PredictNative.instance.loadModel("yv8nd"));
        assertTrue(open().findPreference("resolution").callChangeListener("2"));
    }

    @Test
    public void aVerifiedPhoneAndCodeCanNoLongerBeEdited() {
        assertTrue(open().findPreference("phone_num").isEnabled());
        // Once both phone_num and check_code are stored, a newly opened page disables both fields.
        prefs.edit().putString("phone_num", "13800138000").putString("check_code", "123456").commit();
        SettingsActivity.SettingsFragment fragment = open();
        assertFalse(fragment.findPreference("phone_num").isEnabled());
        assertFalse(fragment.findPreference("check_code").isEnabled());
    }
}
