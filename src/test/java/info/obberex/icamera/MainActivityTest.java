/*
 * Tests the main activity's bottom navigation and its privacy dialog. current() runs pending
 * main-looper work and then reads the nav host's primary child fragment, so each tab switch is
 * checked after its fragment transaction has committed. The privacy tests find the dialog by its
 * pptips message, press its buttons, and check the "agrpp" entry in the "dict" preferences
 * together with the activity the dialog starts.
 */
package info.obberex.icamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import info.obberex.icamera.ui.CommonBrowser;
import info.obberex.icamera.ui.ai.AiFragment;
import info.obberex.icamera.ui.dashboard.DashboardFragment;
import info.obberex.icamera.ui.home.HomeFragment;
import info.obberex.icamera.ui.notifications.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test object for each test method, so every test gets its own activity,
     * already created, started and resumed.
     */
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Fragment current() {
        // Navigation commits its transaction through the main looper, so without this idle the
        // previous tab's fragment would still be primary.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void eachTabOpensItsFragment() {
        assertTrue(current() instanceof HomeFragment);
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_ai);
        assertTrue(current() instanceof AiFragment);
        nav.setSelectedItemId(R.id.navigation_dashboard);
        assertTrue(current() instanceof DashboardFragment);
        nav.setSelectedItemId(R.id.navigation_notifications);
        assertTrue(current() instanceof NotificationsFragment);
        assertTrue(nav.getMenu().findItem(R.id.navigation_notifications).isChecked());
        nav.setSelectedItemId(R.id.navigation_home);
        assertTrue(current() instanceof HomeFragment);
    }

    private AlertDialog privacyDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The latest dialog must carry the pptips message, which makes sure the dialog pressed is
        // the privacy one.
        assertEquals(activity.getString(R.string.pptips), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void privacyAgreeIsStored() {
        privacyDialog();
        TestUtil.click(AlertDialog.BUTTON_POSITIVE);
        // Agreeing stores "111" under "agrpp".
        assertEquals("111", activity.getSharedPreferences("dict", 0).getString("agrpp", ""));
    }

    @Test
    public void privacyReadOpensPolicyAndDisagreeLeaves() {
        privacyDialog();
        // The neutral button opens CommonBrowser with the privacyPolicyUrl string as its "url"
        // extra.
        TestUtil.click(AlertDialog.BUTTON_NEUTRAL);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), read.getComponent().getClassName());
        assertEquals(activity.getString(R.string.privacyPolicyUrl), read.getStringExtra("url"));
        ((HomeFragment) current()).onResume();
        privacyDialog();
        TestUtil.click(AlertDialog.BUTTON_NEGATIVE);
        // Disagreeing starts the home screen and leaves "agrpp" empty.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals("", activity.getSharedPreferences("dict", 0).getString("agrpp", ""));
    }
}
