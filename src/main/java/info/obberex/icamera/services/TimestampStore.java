package info.obberex.icamera.services;

import java.util.concurrent.ConcurrentHashMap;

public final class TimestampStore {

    // 使用 ConcurrentHashMap 确保多线程安全
    public static final ConcurrentHashMap<Integer, Long> timestamps = new ConcurrentHashMap<>();

    // 按键取出存储的值，不存在时返回0
    public static long getTimestamp(int key) {
        // A missing key returns 0, the same as a stored 0.
        return timestamps.containsKey(key) ? timestamps.get(key) : 0;
    }

}
