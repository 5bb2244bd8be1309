/*
 * Loads and saves the device's sync times and verified phone number in the private "dict"
 * preferences. load builds a fresh object on each call, the caller changes its fields, and update
 * writes all three values back with a synchronous commit.
 */
package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import info.obberex.icamera.MainApplication;

/**
 * 本机的基本信息: 与服务器同步的时间和已验证的手机号
 */
public final class BaseInfo {
    public long sinceTimeLocal;
    public long sinceTimeServer;
    /**
     * Manufacturer and model come from Build each time an object is constructed, and they are
     * never stored.
     */
    public String manufacturer = Build.MANUFACTURER;
    public String model = Build.MODEL;
    public String phoneNum;

    public static BaseInfo load() {
        SharedPreferences sp = MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE);
        BaseInfo info = new BaseInfo();
        // Missing keys give 0 for both times and an empty string for the phone number.
        info.sinceTimeLocal = sp.getLong("sinceTimeLocal", 0);
        info.sinceTimeServer = sp.getLong("sinceTimeServer", 0);
        info.phoneNum = sp.getString("phoneNum", "");
        return info;
    }

    public void update() {
        MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).edit()
                .putLong("sinceTimeLocal", sinceTimeLocal)
                .putLong("sinceTimeServer", sinceTimeServer)
                .putString("phoneNum", phoneNum)
                .commit();
    }
}
