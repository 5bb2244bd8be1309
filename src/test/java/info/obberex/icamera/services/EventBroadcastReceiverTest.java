/*
 * Checks that the event receiver logs power-connected and package-removed broadcasts to EventLog
 * in arrival order and ignores screen-on, which leaves exactly two rows.
 */
package info.obberex.icamera.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.database.EventLog;

import info.obberex.icamera.MainApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBroadcastReceiverTest {
    @Test
    public void listedBroadcastsAreLoggedAndScreenOnIsNot() {
        MainApplication app = MainApplication.instance;
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts sent through the application are only queued, so the main looper is idled to
        // deliver them before anything else runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The removal goes straight to onReceive, with the package name carried in the data URI.
        new EventBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        List<EventLog> logs = EventLog.loadAll();
        assertEquals(2, logs.size());
        assertEquals("开始充电", logs.get(0).eventType);
        assertEquals("卸载APP", logs.get(1).eventType);
        // The event option stores the bare package name, without the URI's package: prefix.
        assertEquals("com.example.gone", logs.get(1).eventOption);
    }
}
