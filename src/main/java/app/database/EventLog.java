/*
 * Reads and updates rows of eventLog_table through the shared static db, which must be set before
 * any call. loadAll returns every row in ascending id order, markReported flags one row, and
 * toString gives the line sent to the server.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

/**
 * eventLog_table 中的一条事件日志
 */
public final class EventLog {
    public static SQLiteDatabase db;
    public long eventId;
    public long eventTime;
    public String eventType;
    public String eventOption;
    public int reported;
    public long sinceTimeLocal;
    public long sinceTimeServer;

    /**
     * The two sinceTime fields are not columns of the table, so loaded logs keep them at 0 until a
     * caller sets them.
     */
    public static List<EventLog> loadAll() {
        List<EventLog> logs = new LinkedList<>();
        try (Cursor c = db.rawQuery("SELECT event_id, event_time, event_type, event_option, event_reported FROM eventLog_table ORDER BY event_id", null)) {
            while (c.moveToNext()) {
                EventLog log = new EventLog();
                log.eventId = c.getLong(0);
                log.eventTime = c.getLong(1);
                log.eventType = c.getString(2);
                log.eventOption = c.getString(3);
                log.reported = c.getInt(4);
                logs.add(log);
            }
        }
        return logs;
    }

    /**
     * Sets the field to 1 in memory, then updates only the event_reported column of the row whose
     * id matches eventId.
     */
    public void markReported() {
        reported = 1;
        ContentValues values = new ContentValues();
        values.put("event_reported", reported);
        db.update("eventLog_table", values, "event_id=?", new String[] {String.valueOf(eventId)});
    }

    // 上报给服务器的一行
    @Override
    public String toString() {
        return "eventLog:sincTimeLocal=" + sinceTimeLocal + ",sincTimeServer=" + sinceTimeServer + ",eventTime=" + eventTime
                + ",eventType=" + eventType + ",eventOption=" + eventOption;
    }
}
