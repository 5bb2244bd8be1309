/*
 * Starts the app's server thread first, then builds the launcher activity from the package's
 * launch intent. It creates and starts every service that activity asked for, one at a time until
 * none are left. Finally it runs the main looper and draws the decor view into a bitmap, which is
 * written as PNG to the path in the "screenshot" system property.
 */
package info.obberex.icamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.IcameraServer;

/**
 * 以 Robolectric 为宿主启动应用: 清单中的启动页，应用请求的服务，窗口截图写入 PNG 文件。
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        try {
            // The port and stream URL come from the app's string resources. The constructor binds
            // the port, so a BindException means a server already holds it, and the test goes on
            // using that one.
            new Thread(new IcameraServer(Integer.parseInt(MainApplication.instance.getString(R.string.server_port)), 0,
                    MainApplication.instance.getString(R.string.rtmpurl))).start();
        } catch (BindException e) {
            System.out.println("server: already running");
        }
        Intent launch = MainApplication.instance.getPackageManager().getLaunchIntentForPackage(MainApplication.instance.getPackageName());
        // The activity class is loaded by the name in the launch intent's component, so whatever
        // the package declares as its launcher is used.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        Intent service;
        // Each started service intent is taken once from the shadow application, then created and
        // given onStartCommand with flags 0 and start id 1, until none are left.
        while ((service = shadowOf(MainApplication.instance).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                    .create().startCommand(0, 1);
        }
        // Running the main looper's pending messages lets posted work and layout finish before the
        // view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // With native graphics mode the draw produces real pixels, and the bitmap takes the decor
        // view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is made absolute so getParentFile has a directory to create even for the
        // relative default target/icamera.png.
        File png = new File(System.getProperty("screenshot", "target/icamera.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        assertTrue(png.length() > 0);
    }
}
