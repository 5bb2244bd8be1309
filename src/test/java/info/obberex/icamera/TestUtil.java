/*
 * Helpers shared by the Robolectric tests: polling a condition while the main looper advances,
 * pressing dialog buttons, waiting for a server port to close, and marking privacy as agreed.
 */
package info.obberex.icamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

import server.IcameraServer;

// 测试共用: 等待后台线程的结果，同时运行主线程的消息
public final class TestUtil {
    public static void await(BooleanSupplier condition) {
        // The condition gets 8 seconds of wall time before the test fails.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            // Each round moves the main looper's clock 20 ms forward and runs the messages that
            // fall due, so delayed main-thread work also runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // Real sleep gives background threads time, since their progress does not follow
                // the looper's clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // 点击最近一个对话框的按钮
    public static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 关闭服务器，等到端口不再接受连接
    public static void down(IcameraServer server) throws IOException {
        // Closing the socket stops the server from accepting. Each probe connection that still
        // succeeds waits 20 ms, for up to 100 tries of about 2 seconds; if the port still accepts
        // after that, the method returns without an error.
        server.socket.close();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), server.socket.getLocalPort())) {
                SystemClock.sleep(20);
            } catch (IOException refused) {
                return;
            }
        }
    }

    public static void agreePrivacy() {
        // commit writes at once, so the agreement is in place before any activity reads it.
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("agrpp", "111").commit();
    }
}
