/*
 * Sets up process-wide state when the app starts: the static instance and the shared SQLite
 * database assigned to EventLog.db and EventRecord.db. When the stored "agrpp" preference holds
 * the exact expected value, it also starts a background time sync with the server. syncServerTime
 * records the local clock, sends a "time" request and stores the server value together with its
 * local counterpart in BaseInfo.
 */
package info.obberex.icamera;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.database.BaseInfo;
import app.database.EventLog;
import app.database.EventRecord;
import app.net.ServerClient;
import callback.ResultCallback;
import util.AppExecutors;

public class MainApplication extends Application {
    public static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before anything else because BaseInfo, CameraState, ServerClient and
        // this class all reach resources and preferences through it.
        instance = this;
        // 事件日志、AI事件和媒体记录共用一个数据库
        EventLog.db = EventRecord.db = new SQLiteOpenHelper(this, "icamera.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // These tables are created only when the database file is new, at version 1.
                db.execSQL("CREATE TABLE eventLog_table (event_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time INTEGER,"
                        + " event_type TEXT, event_option TEXT, event_reported INTEGER)");
                db.execSQL("CREATE TABLE event_table (eventId INTEGER PRIMARY KEY AUTOINCREMENT, evenTime INTEGER, evenType INTEGER,"
                        + " photoPainted TEXT, photoNoPainted TEXT, video TEXT, reported INTEGER, bid INTEGER, exten TEXT)");
                db.execSQL("CREATE TABLE media_table (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        if ("111".equals(getSharedPreferences("dict", Context.MODE_PRIVATE).getString("agrpp", ""))) {
            syncServerTime();
        }
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 与服务器同步时间，服务器时间即本机在服务器上的标识
    public static void syncServerTime() {
        AppExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The local time is read before the request, so it records the moment the request
                // went out.
                long local = System.currentTimeMillis();
                ResultCallback result = new ResultCallback(3);
                if (ServerClient.sendRequest("time", result) == 0 && result.value != null) {
                    // A reply of "0:12345:7" gives the value "12345:7", so the server time is
                    // 12345 and switchFlags becomes "7". A value without a second part leaves
                    // switchFlags unchanged.
                    String[] parts = result.value.split(":");
                    // 服务器允许开启的功能
                    if (parts.length > 1) {
                        instance.getSharedPreferences("dict", Context.MODE_PRIVATE).edit().putString("switchFlags", parts[1]).commit();
                    }
                    BaseInfo info = BaseInfo.load();
                    info.sinceTimeLocal = local;
                    info.sinceTimeServer = Long.parseLong(parts[0]);
                    info.update();
                }
            }
        });
    }

    // 用户同意隐私政策之后才与服务器通信
    public static void onPrivacyAgreed() {
        syncServerTime();
    }
}
