/*
 * Looks up and deletes rows of media_table through EventRecord's db, so that field must be set
 * first. query matches an exact type and time and returns ids in ascending order, or an empty list
 * when nothing matches.
 */
package data;

import android.database.Cursor;

import app.database.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * media_table 中的一条图片/视频记录
 */
public final class MediaRecord {
    public long id;

    public static List<MediaRecord> query(int type, long time) {
        List<MediaRecord> records = new ArrayList<>();
        try (Cursor c = EventRecord.db.rawQuery("SELECT id FROM media_table WHERE type=? AND time=? ORDER BY id",
                new String[] {String.valueOf(type), String.valueOf(time)})) {
            while (c.moveToNext()) {
                MediaRecord r = new MediaRecord();
                r.id = c.getLong(0);
                records.add(r);
            }
        }
        return records;
    }

    public static void delete(long id) {
        EventRecord.db.delete("media_table", "id=?", new String[] {String.valueOf(id)});
    }
}
