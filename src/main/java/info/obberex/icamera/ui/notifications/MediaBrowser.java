/*
 * Shows photo and video files from per-camera folders under the app's external "media" directory
 * in a three-column grid, filtered by modification time. A camera spinner, fed by the current
 * camera plus a list cached in the "dict" preferences, sets cameraDirName. A date spinner sets
 * startTime, and each change calls loadMedia, which builds a new adapter. shareFile is a static
 * helper that sends one file through the system share chooser via FileProvider.
 */
package info.obberex.icamera.ui.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import app.database.BaseInfo;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.home.HomeFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import app.media.MediaAdapter;

public class MediaBrowser extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;
    public RecyclerView mediaList;
    /**
     * Starts three days back for the first loadMedia. The date spinner's first callback then
     * replaces it with one week and loads again, because position 0 differs from datePosition's
     * -1.
     */
    long startTime = System.currentTimeMillis()-3 * 24 * 3600 * 1000;
    public String cameraDirName = null;
    public int cameraPosition = DEFAULT_INDEX;
    /**
     * Set to -1 rather than DEFAULT_INDEX so the initial selection of position 0 is not skipped.
     */
    public int datePosition = -1;
    /**
     * Raw cache entries, one per extra camera. They are set only while the cache is fresh, and the
     * camera listener reads them for positions above 0.
     */
    public String[] cameraCacheEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);
        setTitle(R.string.photo_and_video);
        getWindow().setStatusBarColor(getColor(R.color.purple_500));

        Spinner cameraSpinner = findViewById(R.id.cameras_spinner);
        String[] cameraNameLst={HomeFragment.getCameraName()};
        Context context = MainApplication.instance;
        SharedPreferences sharedPreConf = context.getSharedPreferences("dict",Context.MODE_PRIVATE);
        String camerasCache = sharedPreConf.getString("camerasCache", "");
        long cacheTime = sharedPreConf.getLong("camerasCacheTime", 0);
        // The cache counts only if it was written less than 48 hours ago (172,800,000 ms).
        // Otherwise the spinner shows the current camera alone.
        if (System.currentTimeMillis() -cacheTime < 48 * 60 * 60000 ){
            // Entries are split on "::" and fields on ":". Field 2 is the label and field 1 the
            // folder suffix, so an entry a:b:c shows as c and opens folder camerab.
            cameraCacheEntries = camerasCache.split("::");
            cameraNameLst = new String[cameraCacheEntries.length+1];
            // Slot 0 is always the current camera, so cache entry i-1 sits at spinner position i.
            cameraNameLst[0] = HomeFragment.getCameraName();
            for(int i = 1; i < cameraNameLst.length; i++) {
                cameraNameLst[i] = cameraCacheEntries[i-1].split(":")[2];
            }
        }
        BaseInfo info = BaseInfo.load();
        cameraDirName = "camera"+info.sinceTimeServer;
        ArrayAdapter<String> cameraSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cameraNameLst);
        cameraSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cameraSpinner.setAdapter(cameraSpinnerAdapter);
        cameraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != cameraPosition){
                    cameraPosition = position;
                    // Position 0 uses the folder named from BaseInfo's sinceTimeServer, the same
                    // naming that EventBrowser.findClosestVideo uses.
                    if (position == DEFAULT_INDEX){
                        cameraDirName = "camera"+info.sinceTimeServer;
                    }else{
                        cameraDirName = "camera"+cameraCacheEntries[cameraPosition-1].split(":")[1];
                    }
                    loadMedia();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner dateSpinner = findViewById(R.id.date_spinner);
        String[] dateFilterLst = {"最近一周", "最近24小时", "最近一个月", "所有"};
        ArrayAdapter<String> dateSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, dateFilterLst);
        dateSpinner.setAdapter(dateSpinnerAdapter);
        dateSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != datePosition){
                    datePosition = position;
                    if (position == 0){
                        startTime = System.currentTimeMillis()-7 * 24 * 3600 * 1000;
                    }else if (position == 1){
                        startTime = System.currentTimeMillis()-1 * 24 * 3600 * 1000;
                    }else if (position == 2){
                        startTime = System.currentTimeMillis()-31L * 24 * 3600 * 1000;
                    }else {
                        // Position 3 sets startTime to 0, so every file passes the lastModified
                        // filter.
                        startTime = 0;
                    }
                    loadMedia();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadMedia();
    }

    /**
     * Shows files of the chosen period (modified since startTime) from the selected camera folder
     * under the app's external "media" directory.
     * Nothing changes if storage is not mounted or the folder doesn't exist, and any exception is
     * swallowed.
     */
    public void loadMedia() {
        try {
            //sdcard存在
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                return;
            }
            // 获取应用程序的外部存储目录
            File extDir = MainApplication.instance.getExternalFilesDir("media");
            File cameraDir = new File(extDir, cameraDirName);
            if (cameraDir.exists()) {
                // 遍历文件夹中的所有文件
                File[] files = cameraDir.listFiles(file -> file.lastModified() >= startTime);
                // 对文件按名称降序排序
                Arrays.sort(files, Collections.reverseOrder());
                // The adapter gets the filtered, sorted array; a folder with no matching files
                // gives an empty grid.
                MediaAdapter mediaAdapter = new MediaAdapter(this, files);
                // The grid and its layout manager are set up on the first load that finds the
                // folder. When the folder is missing, the previous adapter stays on screen.
                if (mediaList == null) {
                    mediaList = findViewById(R.id.mediaLst);
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                    mediaList.setLayoutManager(layoutManager);
                }
                mediaList.setAdapter(mediaAdapter);
            }
        }catch (Exception exp){
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The file must exist. Its URI comes from FileProvider with the app's authority, and the MIME
     * type is looked up from the URI's extension, so a.mp4 gives video/mp4. A missing file only
     * shows the refreshed string as a toast.
     */
    public static void shareFile(Context context, File myFile){
        if (myFile.exists()) {
            // 构建文件URI
            Uri myUri = FileProvider.getUriForFile(context, "info.obberex.icamera.fileProvider", myFile);
            String uriString = myUri.toString();
            // 获取文件类型
            String extension = MimeTypeMap.getFileExtensionFromUrl(uriString);
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // 创建Intent对象
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // 添加文件URI
            shareIntent.putExtra(Intent.EXTRA_STREAM, myUri);
            // 设置分享文件的MIME类型
            shareIntent.setType(mimetype);
            // 启动分享对话框
            context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.sendType)));
        }else {
            MainActivity.showToast(context.getResources().getString(R.string.refreshed), context);
        }
    }
}
