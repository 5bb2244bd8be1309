package info.obberex.icamera.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.database.EventLog;

import util.AppExecutors;
import util.ErrorLogger;

import info.obberex.icamera.MainApplication;

/**
 * Maps system broadcasts to event labels and stores them as log rows.
 */
public class EventBroadcastReceiver extends BroadcastReceiver {
    public static boolean isUploading;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    public void onReceive(Context context, Intent intent) {
        long currentTimeMillis = System.currentTimeMillis();
        String action = intent.getAction();
        String eventType = "";
        String option = "-";
        if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            eventType = "电池电量不足";
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            eventType = "电池电量恢复";
        } else if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
            eventType = "存储空间不足";
        } else if (action.equals(Intent.ACTION_DEVICE_STORAGE_OK)) {
            eventType = "存储空间恢复";
        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For package events, the data URI's scheme-specific part is the package name.
            option = getAppLabel(context, intent.getData().getSchemeSpecificPart());
            eventType = "安装APP";
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            option = getAppLabel(context, intent.getData().getSchemeSpecificPart());
            eventType = "卸载APP";
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            option = getAppLabel(context, intent.getData().getSchemeSpecificPart());
            eventType = "升级APP";
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            eventType = "开始充电";
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            eventType = "停止充电";
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            eventType = "屏幕点亮";
        }

        // Actions not listed above leave eventType empty, and nothing is stored.
        if (eventType.length() > 0) {
            saveEvent(eventType, currentTimeMillis, option);
        }
    }

    // 在日志数据表中存储事件数据
    public static void saveEvent(String eventType, long ts, String option) {
        // Screen-on skips the insert but still reaches the upload check below, so it can start an
        // upload.
        if (!eventType.equals("屏幕点亮")) { //屏幕点亮事件不记录
            SQLiteDatabase db = EventLog.db;
            try {
                ContentValues values = new ContentValues();
                values.put("event_time", Long.valueOf(ts));
                values.put("event_type", eventType);
                values.put("event_option", option);
                // Rows start with event_reported 0, and EventUploader marks them once they are
                // sent.
                values.put("event_reported", Integer.valueOf(0));
                if (db.insert("eventLog_table", null, values) == -1L) {
                    ErrorLogger.log(new SQLException("insert failed: " + values));
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        // 若当前事件上传检查线程没有运行则启动事件上传线程
        synchronized (EventBroadcastReceiver.class) {
            // Checking and setting isUploading under the class lock keeps concurrent calls from
            // starting a second EventUploader. EventUploader clears the flag when it exits.
            if (!isUploading && MainApplication.isNetworkAvailable()) {
                isUploading = true;
                AppExecutors.background.execute(new EventUploader());
            }
        }
    }

    // 根据应用包获取应用名称
    public static String getAppLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name when the package cannot be found, for example after
            // removal.
            return packageName;
        }
    }
}
