/*
 * Lists stored detection events of one chosen type within a chosen time window, and deletes a
 * single event together with its files. Two spinners set eventTypePosition and startTime, and each
 * change calls refreshEvents. refreshEvents queries the records, puts a new adapter on the
 * RecyclerView and queues an EventCleanupTask on the shared executor. deleteEvent removes the clip
 * that findClosestVideo picks from the current camera's media folder, then both event photos, then
 * the database row.
 */
package info.obberex.icamera.ui.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import app.database.BaseInfo;
import app.database.EventRecord;

import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

import java.io.File;
import java.util.LinkedList;

import app.media.EventAdapter;
import app.media.EventCleanupTask;

import util.AppExecutors;
import util.ErrorLogger;

public class EventBrowser extends BaseActivity {

    /**
     * Holds this instance so the anonymous spinner listeners, where this means the listener, can
     * pass the activity to DialogUtils.showMessage.
     */
    public EventBrowser activity;
    public RecyclerView eventList;
    public LinearLayoutManager layoutManager;
    public int eventTypePosition = DEFAULT_INDEX;
    public int dateFilterPosition = DEFAULT_INDEX;
    /**
     * Defaults to one week back, which matches date spinner position 0. 7*24*3600*1000 =
     * 604,800,000 ms, which still fits in an int.
     */
    public long startTime = System.currentTimeMillis()-7 * 24 * 3600 * 1000;
    public static final int DEFAULT_INDEX = 0;
    /**
     * 45 days in milliseconds is 3,888,000,000. The 45L keeps the product in long, because that
     * value is beyond the int range.
     */
    public final long retentionMillis = 45L * 24 * 60 * 60 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_browser);
        setTitle(R.string.event_lst);
        getWindow().setStatusBarColor(getColor(R.color.purple_500));
        activity = this;

        Spinner eventTypeSpinner = findViewById(R.id.eventypeSpinner);
        // Label order matters: the selected index plus 10000 becomes the event type that
        // refreshEvents passes to queryEvents.
        String[] eventTypeLst = {"有人进入画面", "画面中有人跌倒", "写作业姿势不健康", "画面中疑似有人打架", "画面中有人穿着短裤", "画面中有人穿着裙子",
            "画面中出现大型犬", "画面中出现烟雾或者火焰", "发现疑似针孔摄像头"};
        ArrayAdapter<String> eventTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, eventTypeLst);
        eventTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventTypeSpinner.setAdapter(eventTypeAdapter);
        // Android fires onItemSelected once for the initial position 0, which is
        // eventTypePosition's default, so the guard stops a second load on top of the
        // refreshEvents call at the end of onCreate.
        eventTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != eventTypePosition){
                    eventTypePosition = position;
                    refreshEvents();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner dateSpinner = findViewById(R.id.dateSpinner);
        String[] dateFilterLst = {"最近一周", "最近24小时", "最近一个月", "所有"};
        ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dateFilterLst);
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != dateFilterPosition){
                    dateFilterPosition = position;
                    // Positions map to 7 days (0), 24 hours (1), 31 days (2) and everything (3,
                    // startTime 0).
                    if (position == 0){
                        startTime = System.currentTimeMillis()-7 * 24 * 3600 * 1000;
                    }else if (position == 1){
                        startTime = System.currentTimeMillis()-1 * 24 * 3600 * 1000;
                    }else if (position == 2){
                        // 31L forces long arithmetic. As an int, 31*24*3600*1000 = 2,678,400,000
                        // would overflow.
                        startTime = System.currentTimeMillis()-31L * 24 * 3600 * 1000;
                    }else {
                        startTime = 0;
                        // Choosing everything also shows the ai_saving_duration message before the
                        // list reloads.
                        DialogUtils.showMessage(activity, R.string.ai_saving_duration);
                    }
                    refreshEvents();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        refreshEvents();
    }

    public void refreshEvents(){
        long qTime = this.startTime;
        // Index 0 queries type 10000 and index 2 queries type 10002, with qTime as the time bound.
        LinkedList<EventRecord> records = EventRecord.queryEvents(eventTypePosition+10000, qTime);
        EventAdapter eventAdapter = new EventAdapter(this, records);
        // The list view and its layout manager are looked up once; later refreshes only swap in a
        // new adapter.
        if (eventList == null){
            eventList = findViewById(R.id.eventLst);
            layoutManager = new LinearLayoutManager(this);
            eventList.setLayoutManager(layoutManager);
        }
        eventList.setAdapter(eventAdapter);

        // Every refresh, including each filter change, queues another cleanup task on the shared
        // executor.
        AppExecutors.executor.submit(new EventCleanupTask(this));
    }
    /**
     * Steps run in a fixed order: clip, painted photo, unpainted photo, then the row. Any
     * exception stops the remaining steps and is only logged, so files already removed stay
     * removed while the row may remain.
     */
    public static void deleteEvent(EventBrowser context, EventRecord eventRecord){
        // 删除事件之后最近的视频片段及事件图片
        try{
            File oneClip = findClosestVideo(eventRecord);
            if (oneClip != null && oneClip.exists()){
                oneClip.delete();
            }
            File poFile = new File(eventRecord.photoPainted);
            if (poFile.exists()){
                poFile.delete();
            }
            File pFile = new File(eventRecord.photoNoPainted);
            if (pFile.exists()){
                pFile.delete();
            }
            EventRecord.deleteById(eventRecord.eventId);
        }catch (Exception exp){
            ErrorLogger.log(exp);
        }
    }

    /**
     * Picks the .mp4 in the current camera's folder whose name, read as a millisecond time, is
     * later than the event by less than 10000 ms. For an event at 1000 with files 1500.mp4 and
     * 3000.mp4, it returns 1500.mp4. A clip named exactly at the event time, or 10 s or more after
     * it, gives null.
     */
    public static File findClosestVideo(EventRecord eventRecord){
        String cameraName = "camera"+ BaseInfo.load().sinceTimeServer;
        long eventTime = eventRecord.eventTime;
        File extDir = MainApplication.instance.getExternalFilesDir("media");
        File cameraDir = new File(extDir, cameraName);
        File closestFile = null;
        long smallestDiff=10000;
        if (cameraDir.exists()) {
            // 遍历文件夹中的所有文件
            File[] files = cameraDir.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                // 如果文件以 ".mp4" 结尾，则视为视频文件
                if (fileName.endsWith(".mp4")){
                    String fileTimeStr = fileName.substring(0, fileName.length()-4);
                    // A .mp4 whose name is not a number throws NumberFormatException here, and
                    // deleteEvent catches it.
                    long fileTime = Long.parseLong(fileTimeStr);
                    if (fileTime>eventTime){
                        long diff = fileTime-eventTime;
                        if (diff < smallestDiff){
                            smallestDiff = diff;
                            closestFile = file;
                        }
                    }
                }
            }
        }
        return closestFile;
    }
}
