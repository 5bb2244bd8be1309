package info.obberex.icamera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

// 测试共用: 等待后台线程的结果，同时运行主线程的消息
public final class TestUtil {
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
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

    public static void agreePrivacy() {
        MainApplication.instance.getSharedPreferences("dict", 0).edit().putString("agrpp", "111").commit();
    }
}
