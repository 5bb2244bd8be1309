/*
 * Builds the AI settings screen from a preference XML and gives each detection switch its own
 * change listener, which receives this fragment. Once the view exists, it marks tab 1 as current
 * in the host activity and leaves fullscreen. It forces portrait if the device is in landscape,
 * sets up the toolbar and status bar color, and sizes the root view to fill the space between the
 * status bar and the bottom navigation bar. When the network is available, it also sends the
 * stored sync times and version code to the server on a background executor.
 */
package info.obberex.icamera.ui.ai;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import base.ToolbarController;
import app.database.BaseInfo;
import app.net.ServerClient;
import util.AppExecutors;
import info.obberex.icamera.MainActivity;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

import switches.AnquanListener;
import switches.ClothingListener;
import switches.FallDownListener;
import switches.FierceDogListener;
import switches.FightingListener;
import switches.FireListener;
import switches.HomeworkPoseListener;
import switches.ObjSwitchListener;
import switches.PersonSwitchListener;
import switches.PinholeCameraListener;
import switches.SchoolListener;

/**
* 添加算法设置项
*
*/
public class AiFragment extends PreferenceFragmentCompat {
    /**
     * Assigned from requireActivity() in onViewCreated, so it is null before that callback runs.
     */
    public FragmentActivity activity;
    /**
     * Loaded once when the fragment instance is created, and reused by the update request built in
     * onViewCreated.
     */
    public final BaseInfo appState = BaseInfo.load();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every key looked up below must exist in this XML: findPreference returns null for an
        // unknown key, and the setOnPreferenceChangeListener call after it would then throw a
        // NullPointerException.
        setPreferencesFromResource(R.xml.ai_preferences, rootKey);
        SwitchPreferenceCompat objSwitch = (SwitchPreferenceCompat)findPreference("obj_switch");
        objSwitch.setOnPreferenceChangeListener(new ObjSwitchListener(this));
        SwitchPreferenceCompat personSwitch = (SwitchPreferenceCompat)findPreference("person_switch");
        personSwitch.setOnPreferenceChangeListener(new PersonSwitchListener(this));
        SwitchPreferenceCompat homeworkPose = (SwitchPreferenceCompat)findPreference("person_homework_pose");
        homeworkPose.setOnPreferenceChangeListener(new HomeworkPoseListener(this));

        SwitchPreferenceCompat personFighting = (SwitchPreferenceCompat)findPreference("person_fighting");
        personFighting.setOnPreferenceChangeListener(new FightingListener(this));

        SwitchPreferenceCompat clothingSwitch = (SwitchPreferenceCompat)findPreference("clothing_switch");
        clothingSwitch.setOnPreferenceChangeListener(new ClothingListener(this));

        SwitchPreferenceCompat fierce_dog = (SwitchPreferenceCompat)findPreference("obj_fierce_dog");
        fierce_dog.setOnPreferenceChangeListener(new FierceDogListener(this));

        SwitchPreferenceCompat fire = (SwitchPreferenceCompat)findPreference("obj_fire");
        fire.setOnPreferenceChangeListener(new FireListener(this));

        SwitchPreferenceCompat pinhole_camera = (SwitchPreferenceCompat)findPreference("obj_pinhole_camera");
        pinhole_camera.setOnPreferenceChangeListener(new PinholeCameraListener(this));

        SwitchPreferenceCompat anquan_switch = (SwitchPreferenceCompat)findPreference("anquan_switch");
        anquan_switch.setOnPreferenceChangeListener(new AnquanListener(this));

        SwitchPreferenceCompat school_switch = (SwitchPreferenceCompat)findPreference("school_switch");
        school_switch.setOnPreferenceChangeListener(new SchoolListener(this));

        // A missing "switchFlags" entry gives an empty string. The value is read once here and
        // only the fall-down listener receives it.
        SharedPreferences sp = MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE);
        String snapshot = sp.getString("switchFlags", "");
        SwitchPreferenceCompat fallDown = (SwitchPreferenceCompat)findPreference("person_falldown");
        // The flags string is taken when the preferences are built, before any switch on this
        // screen has been changed.
        fallDown.setOnPreferenceChangeListener(new FallDownListener(this, snapshot));
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = requireActivity();
        MainActivity mainActivity = (MainActivity) activity;
        // Tells the host activity which tab is showing; the dashboard screen passes 2 instead.
        mainActivity.setCurrentTab(1);
        mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Resources resources = mainActivity.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only landscape triggers the request; portrait and undefined orientations leave the
        // requested orientation as it is.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ToolbarController toolbarController = mainActivity.getToolbar();
        // getToolbar may return null, and then toolbar setup is skipped while the status bar color
        // below is still applied.
        if (toolbarController != null) {
            toolbarController.setup();
        }
        activity.getWindow().setStatusBarColor(activity.getColor(R.color.purple_500));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int statusBarHeight = 0;
        // Looks up the platform status bar height dimension by name; if the lookup returns 0, the
        // height stays 0 and the view gets that space as well.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        float bottomHeight = navView.getHeight(); // 底部操作栏高度
        // getHeight is 0 while the nav bar has not been laid out yet, such as on the first pass,
        // so a fixed dp height is scaled by density instead, e.g. density 2.75 gives 154 px.
        if (bottomHeight == 0) {
            bottomHeight = 56 * dm.density; // 56 为底部nav高度
        }
        // Worked example: a 2400 px screen, a 110 px status bar and a 154 px nav bar give 2136,
        // and the int cast truncates any fraction.
        float result = screenHeight - statusBarHeight - bottomHeight;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) result;
        view.setLayoutParams(lp);

        // Without a network the update message is simply not sent, and nothing here queues it for
        // later.
        if (MainApplication.isNetworkAvailable()) {
            AppExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread and reads activity, which was assigned above
                    // before the task was submitted.
                    String content = "updting:sincTimeLocal=" + appState.sinceTimeLocal + ",sincTimeServer=" + appState.sinceTimeServer
                            + ",vson=" + activity.getResources().getString(R.string.version_code);
                    ServerClient.sendRequest(content, null);
                }
            });
        }
    }
}
