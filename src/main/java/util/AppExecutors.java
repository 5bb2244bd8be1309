/*
 * Holds two process-wide executors created when the class loads: a four-thread scheduled pool, and
 * a single-thread executor that runs its tasks one at a time in submission order.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 应用共用的线程池
 */
public final class AppExecutors {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    // 事件日志上传
    public static final ExecutorService background = Executors.newSingleThreadExecutor();
}
