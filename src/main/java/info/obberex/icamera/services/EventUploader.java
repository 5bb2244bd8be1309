package info.obberex.icamera.services;

import app.database.BaseInfo;
import app.database.EventLog;

import app.net.ServerClient;

import util.ErrorLogger;

import info.obberex.icamera.MainApplication;

import java.util.List;

// 该线程负责上传事件日志到服务器
public final class EventUploader implements Runnable {
    // 每批处理的事件日志条数上限
    public final int batchSize;

    public EventUploader() {
        batchSize = 10;
    }

    @Override
    public void run() {
        try {
            BaseInfo bi = BaseInfo.load();
            // 若当前没有与服务器时间同步，则停止事件日志上报
            if(bi.sinceTimeServer == 0) {
                MainApplication.syncServerTime();

                EventBroadcastReceiver.isUploading = false;
                return;
            }

            List<EventLog> eventLogList = EventLog.loadAll();
            if (eventLogList == null || bi.sinceTimeServer == 0){
                // 若当前没有事件日志或时间未同步，则停止事件上报
                EventBroadcastReceiver.isUploading = false;
                return;
            }

            // 批量处理事件日志数据
            int outSize = (eventLogList.size() <= batchSize) ? (eventLogList.size()) : batchSize;
            String delWhere = "";
            for (int i = 0; i < outSize; i++) {
                EventLog si = eventLogList.get(i);
                // 从本地删除已上报成功的日志记录
                if(si.reported == 1) {
                    delWhere = "event_id=" + si.eventId;
                    EventLog.db.delete("eventLog_table", delWhere, null);
                } else {
                    // 设置日志数据中的基准时间
                    si.sinceTimeLocal = bi.sinceTimeLocal;
                    si.sinceTimeServer = bi.sinceTimeServer;
                    int  srvRtn = ServerClient.sendRequest(si.toString(),null);
                    // 上报成功：将当前日志记录标记为已上报
                    if (srvRtn >= 0) {
                        si.markReported();
                    }
                    // 每上报一条日志后等待20ms，以避免过于频繁的上报
                    Thread.sleep(20);
                }
            }

            // 事件上传循环完成后恢复标记
            EventBroadcastReceiver.isUploading = false;
        } catch (Exception e) {
            ErrorLogger.log(e);
            EventBroadcastReceiver.isUploading = false;
        }

    }
}
