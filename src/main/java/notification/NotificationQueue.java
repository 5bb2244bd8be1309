/*
 * Every add enqueues an event and schedules a drain on the shared executor. The drain first makes
 * sure the notification channel exists, then polls until the queue is empty and posts one
 * high-importance notification per event.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.database.EventRecord;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import util.AppExecutors;

/**
 * 排队的AI事件以系统通知告知用户
 */
public final class NotificationQueue {
    public final Queue<EventRecord> queue = new ConcurrentLinkedQueue<EventRecord>() {
        @Override
        public boolean add(EventRecord event) {
            super.add(event);
            AppExecutors.executor.execute(NotificationQueue.this::postNotifications);
            return true;
        }
    };

    private void postNotifications() {
        Context context = MainApplication.instance;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("AI_EVENT", "AI事件", NotificationManager.IMPORTANCE_HIGH));
        EventRecord event;
        while ((event = queue.poll()) != null) {
            Notification notification = new Notification.Builder(context, "AI_EVENT")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.ai_event))
                    .setContentText(context.getResources().getStringArray(R.array.event_types)[event.eventType - 10000])
                    .setWhen(System.currentTimeMillis())
                    .build();
            // The notification id is the event type, so a new event of the same type replaces the
            // earlier notification.
            manager.notify(event.eventType, notification);
        }
    }
}
