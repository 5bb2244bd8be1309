/*
 * Shows the camera list on the dashboard tab: it inflates the layout and binds three required
 * views. On every resume it either asks the server for the camera list or shows a no-network
 * message. The query runs on a background executor and reports back through a MessageHandler with
 * message codes: 0 carries the list, 1 means an invalid phone number, and 4 means an empty reply.
 * A non-empty reply is also cached in shared preferences with a timestamp. Layout setup mirrors
 * the AI tab: tab 2, portrait, toolbar, and a height filling the space between the status bar and
 * the bottom bar.
 */
package info.obberex.icamera.ui.dashboard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.database.BaseInfo;
import app.net.ServerClient;
import views.ViewLookup;
import base.ToolbarBinding;
import base.ToolbarController;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import util.AppExecutors;
import util.ErrorLogger;

import databinding.DashboardBinding;

import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.jni.RtmpPuller;

import app.dialog.DialogUtils;

import refresh.RefreshClickListener;

import callback.ResultCallback;

/**
 * 摄像机查询功能
 *
 */
public class DashboardFragment extends Fragment {
    public DashboardBinding binding;
    /**
     * Reused by every query; its value is reset to null before each request so a previous reply is
     * not read as a new one.
     */
    public final ResultCallback result = new ResultCallback(3);
    public final Handler handler;
    public FragmentActivity activity;

    public DashboardFragment() {
        // Binds the handler to the looper of the constructing thread; if that thread has no
        // looper, myLooper returns null and the Handler constructor throws.
        handler = new MessageHandler(this, Looper.myLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = requireActivity();
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // 逐个查找视图, 缺失时抛出异常
        int missingId = R.id.cameras;
        // missingId is advanced before each lookup, so when one fails the exception names the
        // first view that was not found.
        LinearLayout cameras = (LinearLayout) ViewLookup.findChildViewById(root, R.id.cameras);
        if (cameras != null) {
            // The cast assumes the root of the inflated layout is a ScrollView and throws
            // ClassCastException otherwise.
            ScrollView scrollView = (ScrollView) root;
            missingId = R.id.netinvalid0;
            // The netinvalid0 text view is only checked for presence; it is not kept in the
            // binding.
            if ((TextView) ViewLookup.findChildViewById(root, R.id.netinvalid0) != null) {
                missingId = R.id.rfrshCameras;
                Button rfrshCameras = (Button) ViewLookup.findChildViewById(root, R.id.rfrshCameras);
                if (rfrshCameras != null) {
                    binding = new DashboardBinding(scrollView, cameras, rfrshCameras);
                    rfrshCameras.setOnClickListener(new RefreshClickListener(this));
                    // This is the only successful return; any failed lookup falls through to the
                    // exception below.
                    return binding.root;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onResume() {
        super.onResume();

        // 确保每次进入此页面都能刷新设备
        if (MainApplication.isNetworkAvailable()) {
            queryCameras();
        } else {
            // activity was assigned in onCreateView, which runs before onResume.
            DialogUtils.showMessage(activity, R.string.netinvalid2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Uses the activity field set in onCreateView, which runs before onViewCreated; the cast
        // requires the host to be MainActivity.
        MainActivity activity1 = (MainActivity)activity;
        activity1.setCurrentTab(2);
        ToolbarController toolbarController = activity1.getToolbar();
        ((ToolbarBinding)toolbarController).bottomNav.getHeight();
        toolbarController.setup();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Resources resources = activity1.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity1.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int statusBarHeight = 0;
        // 获取状态栏高度
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }


        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        float bottomHeight = navView.getHeight(); // 底部操作栏高度
        // Same fallback as the AI tab: a bar not yet laid out reports 0, so the fixed dp height
        // times density is used, e.g. density 3.0 gives 168 px.
        if (bottomHeight == 0) {
            bottomHeight = 56 * dm.density; // 56 为底部nav高度
        }
        float height = screenHeight - statusBarHeight - bottomHeight;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) height;
        view.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that handler code, which checks binding for null, skips UI work once the view
        // is gone.
        binding = null;

        // Stops the shared RTMP puller whenever this screen's view is torn down.
        RtmpPuller.INSTANCE.stop();
    }

    /**
     * Builds the request from the stored sync times on the calling thread, then runs the network
     * call on the executor. A handler message is posted unless sendRequest returns a code other
     * than DEFAULT_CODE, in which case nothing is posted or cached.
     */
    public void queryCameras() {
        BaseInfo info = BaseInfo.load();
        String content = "QueryCameras:sincTimeLocal=" + info.sinceTimeLocal + ",sincTimeServer=" + info.sinceTimeServer;
        AppExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                // An invalid phone number skips the request and posts code 1, whose dialog offers
                // to open the settings screen.
                if (ErrorLogger.isValidPhone(info.phoneNum)) {

                    result.value = null;
                    int code = ServerClient.sendRequest(content, result);
                    // Any non-zero return code ends here with no message and no cache write.
                    if (code == DEFAULT_CODE) {
                        // A zero code with no value posts code 4, the empty-list dialog.
                        if (result.value == null) {
                            Message message = new Message();
                            message.what = 4;
                            handler.sendMessage(message);
                        } else {
                            // 媒体浏览页的摄像机列表
                            MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).edit().putString("camerasCache", result.value)
                                    .putLong("camerasCacheTime", System.currentTimeMillis()).apply();
                            // Code 0 carries the raw reply string to the handler, which splits it
                            // into camera cards.
                            Message message = new Message();
                            message.what = 0;
                            message.obj = result.value;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Common base for cards in the camera list; progressView starts as null and is assigned by
     * whoever builds the card.
     */
    public abstract static class BaseCard extends CardView {
        public ImageView progressView = null;
        public BaseCard(FragmentActivity activity) {
            super(activity);
        }

        public abstract void showProgress();

        public abstract void hideProgress();
    }

    /**
     * The return code from sendRequest that queryCameras treats as success.
     */
    public static final int DEFAULT_CODE = 0;
}
