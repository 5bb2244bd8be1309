/*
 * Shows the camera preview and its control buttons, and ties the DeamonCamera service to whether
 * this screen is active. onCreateView looks up each child view, wraps them in a HomeBinding and
 * gives each button a listener built from this fragment. onViewCreated then schedules the first
 * preview refresh and switches to fullscreen landscape. Pausing, hiding or destroying the view
 * calls stopDeamonIfIdle, which works through the shared CameraState. updateCameraPermission runs
 * on MSG_RESTART_PREVIEW and when the fragment is shown again, and it does nothing until the
 * privacy policy is stored as agreed.
 */
package info.obberex.icamera.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import base.ToolbarController;
import app.home.listener.MicListener;
import app.home.listener.MoreMenuListener;
import app.home.listener.PreviewRefresher;
import app.home.listener.PreviewTouchListener;
import app.home.listener.PrivacyDialogCallback;
import app.home.listener.PushStopListener;
import app.home.listener.RecordListener;
import app.home.listener.ScreenshotListener;
import app.home.listener.SwitchCameraListener;
import app.home.listener.ZoomInListener;
import app.home.listener.ZoomOutListener;
import util.AppExecutors;
import app.database.BaseInfo;
import databinding.HomeBinding;
import app.dialog.DialogUtils;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.services.DeamonCamera;
import app.net.CameraState;
import androidx.core.content.ContextCompat;
import views.ViewLookup;

/**
 * Home screen: the camera preview with its control buttons.
 */
public class HomeFragment extends Fragment {
    /**
     * This is the only message what-value that uiHandler reacts to. Any other message is ignored.
     */
    public static final int MSG_RESTART_PREVIEW = 0;

    /**
     * Set in onCreateView and set back to null in onDestroyView. Reading a view through it outside
     * that span throws NullPointerException.
     */
    public HomeBinding binding;
    /**
     * Taken in onCreateView. It is the Intent context for stopping the service and is cast to
     * MainActivity for tabs, the toolbar and the permission check.
     */
    public FragmentActivity activity;
    public long lastActionTime = 0;
    /**
     * Keeps onResume from opening the privacy dialog more than once per fragment instance, even
     * while the policy stays unagreed. Nothing in this class resets it.
     */
    public boolean permissionRequested = false;

    /**
     * Created without an explicit looper, so it uses the creating thread's looper. onViewCreated
     * posts the first PreviewRefresher on it.
     */
    public final Handler handler = new Handler ();

    /**
     * Bound to Looper.myLooper() of the thread that builds the fragment, so handleMessage runs on
     * that thread. A restart message requests the permission with the notice allowed.
     */
    @SuppressLint ("HandlerLeak")
    private final Handler uiHandler = new Handler (Looper.myLooper ()) {
        @Override
        public void handleMessage (Message msg) {
            if (msg.what == MSG_RESTART_PREVIEW) {
                updateCameraPermission (true);
            }
        }
    };

    @Override
    @SuppressLint ("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        activity = requireActivity();
        View view = inflater.inflate (R.layout.fragment_home, container, false);

        // Look up every required child view; a missing one aborts with its resource name.
        int id;
        // Each break leaves the block with id still holding the view that was not found. Only a
        // full pass reaches the return.
        missingId:
        {
            id = R.id.cameraName;
            TextView cameraName = (TextView) ViewLookup.findChildViewById (view, id);
            if (cameraName == null) break missingId;
            id = R.id.facingBtn;
            ImageButton facingBtn = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (facingBtn == null) break missingId;
            id = R.id.micBtn;
            ImageButton micBtn = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (micBtn == null) break missingId;
            id = R.id.moreBtn;
            ImageButton moreBtn = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (moreBtn == null) break missingId;
            id = R.id.preview;
            ImageView preview = (ImageView) ViewLookup.findChildViewById (view, id);
            if (preview == null) break missingId;
            id = R.id.pushButton;
            ImageButton pushButton = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (pushButton == null) break missingId;
            id = R.id.recBtn;
            ImageButton recBtn = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (recBtn == null) break missingId;
            id = R.id.reqPermNtfy;
            TextView reqPermNtfy = (TextView) ViewLookup.findChildViewById (view, id);
            if (reqPermNtfy == null) break missingId;
            id = R.id.timer;
            TextView timer = (TextView) ViewLookup.findChildViewById (view, id);
            if (timer == null) break missingId;
            id = R.id.tkptBtn;
            ImageButton tkptBtn = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (tkptBtn == null) break missingId;
            id = R.id.zoomin;
            ImageButton zoomin = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (zoomin == null) break missingId;
            id = R.id.zoomout;
            ImageButton zoomout = (ImageButton) ViewLookup.findChildViewById (view, id);
            if (zoomout == null) break missingId;

            // The layout root is cast to ScrollView, so any other root type throws
            // ClassCastException.
            ScrollView root = (ScrollView) view;
            binding = new HomeBinding (root, cameraName, facingBtn, micBtn, moreBtn, preview,
                    pushButton, recBtn, reqPermNtfy, tkptBtn, zoomin, zoomout);

            // binding is assigned before these calls because each of them reads its views from it.
            initializePreview ();
            bindFacingButton ();
            bindScreenshotButton ();
            bindRecordButton ();
            bindMicButton ();
            bindPushButton ();
            bindMoreButton ();
            bindZoomButtons ();

            // The flag is set on the activity's window, and nothing in this class clears it.
            activity.getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return root;
        }
        throw new NullPointerException ("Missing required view with ID: ".concat (view.getResources ().getResourceName (id)));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The first preview refresh runs 50 ms after the view exists, on handler's looper.
        handler.postDelayed (new PreviewRefresher (this), 50);
        ((MainActivity) activity).setCurrentTab (0);
        // The cast assumes the host is MainActivity. If no toolbar is present, the init step is
        // skipped.
        ToolbarController toolbar = ((MainActivity) activity).getToolbar ();
        if (toolbar != null) {
            toolbar.init ();
        }
        activity.getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only a portrait configuration triggers the landscape request. A landscape or undefined
        // orientation is left alone.
        if (activity.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e ("HomeFregmant", "onResume...........................");

        // Show the privacy policy dialog once until the user has agreed.
        synchronized (this) {
            // A missing key reads as "", which never matches, so the dialog shows.
            String agrpp = MainApplication.instance.getSharedPreferences ("dict", Context.MODE_PRIVATE).getString ("agrpp", "");
            // The check and the flag update happen under the fragment's lock, so overlapping calls
            // cannot both open the dialog.
            if (!"111".equals (agrpp) && !permissionRequested) {
                permissionRequested = true;
                DialogUtils.showPrivacyPolicyDialog (activity, new PrivacyDialogCallback (this));
            }
        }

        // The name is set on every resume, so a nickname saved in settings shows up when returning
        // here.
        TextView cameraName = binding.cameraName;
        cameraName.setTextColor (Color.WHITE);
        cameraName.setTextSize (16.0f);
        cameraName.setText (getCameraName ());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopDeamonIfIdle ();
        // From here until onCreateView runs again, binding is null.
        binding = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops an idle service. Showing again rechecks with request false, so the notice
        // stays hidden and checkCameraPermission receives false.
        if (hidden) {
            stopDeamonIfIdle ();
        } else {
            updateCameraPermission (false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also stops the service unless it is kept in the background. onResume does not
        // start it again.
        stopDeamonIfIdle ();
    }

    private void initializePreview () {
        binding.preview.setAdjustViewBounds (true);
        binding.preview.setOnTouchListener (new PreviewTouchListener (this));
        // The notice starts hidden. updateCameraPermission shows it only while a request is
        // pending.
        binding.reqPermNtfy.setVisibility (View.INVISIBLE);
    }

    // ---- Top control bar ----

    private void bindScreenshotButton () {
        binding.tkptBtn.setOnClickListener (new ScreenshotListener (this));
    }

    private void bindRecordButton () {
        ImageButton btn = binding.recBtn;
        btn.setOnClickListener (new RecordListener (this, btn));
    }

    private void bindMicButton () {
        ImageButton btn = binding.micBtn;
        btn.setOnClickListener (new MicListener (this, btn));
    }

    private void bindPushButton () {
        binding.pushButton.setOnClickListener (new PushStopListener (this));
    }

    private void bindMoreButton () {
        binding.moreBtn.setOnClickListener (new MoreMenuListener (this));
    }

    // ---- Zoom buttons ----

    private void bindZoomButtons () {
        // Both zoom buttons share one scale value that starts at 0.
        final float[] scale = new float[] { 0 };
        // Both listeners receive the same array, so a change made through one is seen by the
        // other.
        binding.zoomin.setOnClickListener (new ZoomInListener (this, scale));
        binding.zoomout.setOnClickListener (new ZoomOutListener (this, scale));
    }

    // ---- Facing ----

    private void bindFacingButton () {
        binding.facingBtn.setOnClickListener (new SwitchCameraListener (this));
    }

    /**
     * Stops the DeamonCamera service when it is running and not kept in the background.
     */
    public void stopDeamonIfIdle () {
        CameraState state = CameraState.INSTANCE;
        // enabled is cleared on every call, even when the service is left running or was not
        // running.
        state.enabled = false;
        if (!state.keepInBackground && state.running) {
            final Intent intent = new Intent (activity, DeamonCamera.class);
            activity.stopService (intent);
            // Marking the state as not running after stopService makes a repeated call skip the
            // stop.
            state.setRunning (false);
        }
    }

    /**
     * Once the privacy policy is agreed, shows the camera permission notice when the
     * permission is missing and a request is wanted, then hands over to the activity.
     */
    public void updateCameraPermission (boolean request) {
        // Only the exact stored value "111" lets the method continue. Otherwise it returns at
        // once, skipping checkCameraPermission as well.
        String agrpp = MainApplication.instance.getSharedPreferences ("dict", Context.MODE_PRIVATE).getString ("agrpp", "");
        if (!"111".equals (agrpp)) {
            return;
        }
        // Only the first entry of MainActivity.permissions is checked.
        boolean isHaveCameraPermission = ContextCompat.checkSelfPermission (activity, MainActivity.permissions[0]) == PackageManager.PERMISSION_GRANTED;

        if (!isHaveCameraPermission && request) {
            // Reset before the wait so the poll below ends only when a new non-zero answer is
            // stored.
            MainActivity.permissionResult = 0;
            binding.reqPermNtfy.setText ("相机权限使用说明\n用于采集视频，然后分析视频画面中的物体。");
            binding.reqPermNtfy.setVisibility (View.VISIBLE);
            // The view is captured here so the background task does not read binding, which
            // onDestroyView may clear while it waits.
            final View notice = binding.reqPermNtfy;

            // Polls every 100 ms with no time limit. An interrupt is swallowed and the loop keeps
            // waiting, then the notice is hidden on the main thread.
            AppExecutors.executor.submit (new Runnable () {
                @Override
                public void run () {
                    // Wait until the permission request has been answered.
                    while (MainActivity.permissionResult == 0) {
                        try {
                            Thread.sleep (100);
                        } catch (InterruptedException e) {
                        }
                    }
                    activity.runOnUiThread (() -> notice.setVisibility (View.INVISIBLE));
                }
            });
        }
        ((MainActivity) activity).checkCameraPermission (request);
    }

    /**
     * A nonempty camera_nick wins. Otherwise it returns manufacturer and model joined by one
     * space, e.g. manufacturer "A" and model "B" give "A B". BaseInfo.load runs in both cases.
     */
    public static String getCameraName () {
        BaseInfo appState = BaseInfo.load ();
        String nick = PreferenceManager.getDefaultSharedPreferences (MainApplication.instance).getString ("camera_nick", "");
        if (nick.length () > 0) {
            return nick; // stored camera nickname
        }
        return appState.manufacturer + " " + appState.model;
    }

    /**
     * Unlike stopDeamonIfIdle, this stops a running service whether or not it is kept in the
     * background.
     */
    public static void stopCameraService (HomeFragment homeFragment) {
        final CameraState state = CameraState.INSTANCE;
        state.enabled = false;
        // enabled is cleared even when nothing is running.
        if (state.running) {
            final Intent intent = new Intent (homeFragment.activity, DeamonCamera.class);
            homeFragment.activity.stopService (intent);
            state.setRunning (false);
        }
    }
}
