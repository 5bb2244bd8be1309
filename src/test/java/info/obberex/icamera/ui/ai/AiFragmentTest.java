/*
 * Tests the change rules of the AI tab's switches. callChangeListener returning true means the
 * change is accepted, and false means it is refused. Every switch accepts being turned on except
 * person_falldown. That switch needs a verified phone and then the second character of switchFlags
 * in the dict preferences set to 1.
 */
package info.obberex.icamera.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database.BaseInfo;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AiFragmentTest {
    private AiFragment open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_ai);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
        // After the looper idles, the tab's fragment is the navigation host's primary child.
        return (AiFragment) fragment;
    }

    @Test
    public void everySwitchAcceptsItsChangeButFallDown() {
        AiFragment fragment = open();
        for (String key : new String[] {"obj_switch", "person_switch", "person_homework_pose", "person_fighting", "clothing_switch",
                "obj_fierce_dog", "obj_fire", "obj_pinhole_camera", "anquan_switch", "school_switch"}) {
            // The key is the assertion message, so a failure names the switch.
            assertTrue(key, fragment.findPreference(key).callChangeListener(true));
        }
        // Without a phone number, turning fall-down on is refused and the nophone1 alert is shown.
        assertFalse(fragment.findPreference("person_falldown").callChangeListener(true));
        assertEquals(fragment.getString(R.string.nophone1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Turning it off is accepted even without a phone.
        assertTrue(fragment.findPreference("person_falldown").callChangeListener(false));
    }

    @Test
    public void fallDownFollowsTheServersFlagOnceAPhoneIsVerified() {
        BaseInfo info = BaseInfo.load();
        info.phoneNum = "13800138000";
        info.update();
        // "10" leaves the second flag at 0, so fall-down stays refused. "11" sets it, and the
        // change is accepted. A fresh fragment is opened after each change.
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("switchFlags", "10").commit();
        assertFalse(open().findPreference("person_falldown").callChangeListener(true));
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("switchFlags", "11").commit();
        assertTrue(open().findPreference("person_falldown").callChangeListener(true));
    }
}
