/*
 * Queries and deletes AI event rows in event_table through the static db, which must be assigned
 * before use. Each query builds new records copied column by column from the cursor.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * event_table 中的一条AI事件
 */
public final class EventRecord {
    public static SQLiteDatabase db;
    public long eventId;
    public long eventTime;
    public int eventType;
    public String photoPainted;
    public String photoNoPainted;
    public String video;
    // 新事件尚未报告检测不准
    public int reported = -1;
    public long bid;
    public String exten;

    /**
     * Changes only the in-memory field; nothing is written to event_table.
     */
    public void setReported(int reported) {
        this.reported = reported;
    }

    // type 为 0 时查询所有类型，最新的在前
    public static LinkedList<EventRecord> queryEvents(int type, long since) {
        LinkedList<EventRecord> events = new LinkedList<>();
        String sql = "SELECT eventId, evenTime, evenType, photoPainted, photoNoPainted, video, reported, bid, exten FROM event_table WHERE evenTime>=?";
        // Arguments match the placeholders in order. With type 3 and since 1000 the query becomes
        // evenTime>=1000 AND evenType=3; with type 0 only the time bound applies.
        String[] args = type == 0 ? new String[] {String.valueOf(since)} : new String[] {String.valueOf(since), String.valueOf(type)};
        try (Cursor c = db.rawQuery(type == 0 ? sql + " ORDER BY evenTime DESC" : sql + " AND evenType=? ORDER BY evenTime DESC", args)) {
            while (c.moveToNext()) {
                EventRecord e = new EventRecord();
                e.eventId = c.getLong(0);
                e.eventTime = c.getLong(1);
                e.eventType = c.getInt(2);
                e.photoPainted = c.getString(3);
                e.photoNoPainted = c.getString(4);
                e.video = c.getString(5);
                // Rows read from the table replace the -1 default with the stored value.
                e.reported = c.getInt(6);
                e.bid = c.getLong(7);
                e.exten = c.getString(8);
                events.add(e);
            }
        }
        return events;
    }

    public static void deleteById(long eventId) {
        db.delete("event_table", "eventId=?", new String[] {String.valueOf(eventId)});
    }
}
