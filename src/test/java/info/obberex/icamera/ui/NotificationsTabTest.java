/*
 * Tests the notifications tab of MainActivity. The tab shows the newest event's painted photo, and
 * each entry opens its own page. The feedback entry asks for confirmation before dialing, and
 * CommonBrowser loads the url and title it is given. open selects the tab and idles the looper so
 * the tab switch finishes. opened clicks a view and returns the class of the activity it started,
 * so it fails when nothing was started.
 */
package info.obberex.icamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database.EventRecord;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.TestUtil;
import info.obberex.icamera.ui.notifications.EventBrowser;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTabTest {
    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        // Idling lets the tab switch complete before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String opened(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity returns null when nothing was started, so this line then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsLatestEventPictureAndOpensPages() throws Exception {
        File photo = new File(MainApplication.instance.getFilesDir(), "latest.jpg");
        // A small real JPEG, so the tab decodes an actual bitmap into eventImageView.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ContentValues values = new ContentValues();
        values.put("evenTime", System.currentTimeMillis());
        values.put("evenType", 10000);
        values.put("photoPainted", photo.getPath());
        // The row sets only time, type and painted photo, and that is enough for the tab to show
        // the picture.
        EventRecord.db.insert("event_table", null, values);
        MainActivity activity = open();
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.eventImageView)).getDrawable()).getBitmap());
        assertEquals(EventBrowser.class.getName(), opened(activity, R.id.eventlsttxt));
        assertEquals(MediaBrowser.class.getName(), opened(activity, R.id.photoandvideo));
        activity.findViewById(R.id.useragreement).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowser.class.getName(), page.getComponent().getClassName());
        // The user agreement page gets its address through the url extra. The privacy policy page
        // is checked by its title extra.
        assertEquals(activity.getString(R.string.userAgreementUrl), page.getStringExtra("url"));
        activity.findViewById(R.id.privacypolicy).performClick();
        assertEquals(activity.getString(R.string.privacyPolicy), shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void feedbackConfirmsThenOpensTheDialer() {
        MainActivity activity = open();
        View feedback = activity.findViewById(R.id.feedback);
        feedback.performClick();
        // Cancelling the confirmation starts nothing.
        TestUtil.click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        feedback.performClick();
        TestUtil.click(AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Confirming opens the dialer with the number filled in, using ACTION_DIAL rather than
        // placing a call.
        assertEquals("tel:12345678900", dial.getDataString());
    }

    @Test
    public void commonBrowserLoadsTheGivenPage() {
        Intent intent = new Intent(MainApplication.instance, CommonBrowser.class)
                .putExtra("url", "file:///android_asset/privacy_policy.html").putExtra("title", "隐私政策");
        CommonBrowser browser = Robolectric.buildActivity(CommonBrowser.class, intent).setup().get();
        // The url extra is loaded into the web view, and the title extra becomes the activity
        // title.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(browser.webView).getLastLoadedUrl());
        assertEquals("隐私政策", browser.getTitle().toString());
    }
}
