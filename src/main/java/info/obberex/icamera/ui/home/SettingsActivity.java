/*
 * Hosts the settings screen and reports the stream URL chosen there. onCreate installs a
 * FragmentFactory so that SettingsFragment, which needs this activity in its constructor, can be
 * rebuilt on restore. It adds the fragment on first creation and, when online, sends an updting
 * report in the background. SettingsFragment inflates the preferences and attaches one listener
 * each to the stream switch, nickname, phone, check code and resolution. The listeners that take
 * the fragment reach the activity through it.
 */
package info.obberex.icamera.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import base.BaseActivity;
import base.ToolbarController;
import util.AppExecutors;
import util.ErrorLogger;
import app.database.BaseInfo;
import app.net.ServerClient;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

public class SettingsActivity extends BaseActivity {
    /**
     * privacy_stream_url is used only when the privacy_stream switch is on and the URL is not
     * empty. Otherwise the rtmpurl resource is returned, e.g. the switch on with "" stored gives
     * the resource value.
     */
    public static String getStreamUrl() {
        String lutuiurl = null;
        boolean zhibei = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getBoolean("privacy_stream", false);
        if (zhibei) {
            String zhibeiurl = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("privacy_stream_url", "");
            if (!TextUtils.isEmpty(zhibeiurl)) {
                lutuiurl = zhibeiurl;
            }
        }
        if (lutuiurl == null) {
            lutuiurl = MainApplication.instance.getResources().getString(R.string.rtmpurl);
        }
        return lutuiurl;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The fragment manager restores the settings fragment through this factory, with this activity.
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                // Any other class name falls through to the default factory.
                return SettingsFragment.class.getName().equals(className) ? new SettingsFragment(SettingsActivity.this) : super.instantiate(classLoader, className);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment is added only on first creation. After a restore, the manager re-adds the
        // saved fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment(this)).commit();
        }
        getWindow().setStatusBarColor(getColor(R.color.purple_500));

        ToolbarController toolbar = this.getToolbar();
        if (toolbar != null) {
            toolbar.init();
        }

        // baseInfo is loaded on this thread. The request runs on AppExecutors.executor and its
        // result is ignored.
        if (MainApplication.isNetworkAvailable()) {
            BaseInfo baseInfo = BaseInfo.load();
            AppExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    ServerClient.sendRequest("updting:" + "sincTimeLocal=" + baseInfo.sinceTimeLocal + "," + "sincTimeServer=" + baseInfo.sinceTimeServer + "," + "vson=" + getResources().getString(R.string.version_code), null);
                }
            });
        }

    }

    public static final class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * Loaded once when the fragment is constructed and read by PrivacyStreamListener.
         */
        public final BaseInfo appState;
        public final SettingsActivity settingsActivity;

        public SettingsFragment(SettingsActivity settingsActivity) {
            this.appState = BaseInfo.load();
            this.settingsActivity = settingsActivity;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Each findPreference below is cast and used without a null check, so these keys must
            // exist in root_preferences with the matching types.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // The stored flags string is handed to PrivacyStreamListener.
            String flags = MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).getString("switchFlags", "");

            SwitchPreferenceCompat privacy_stream = (SwitchPreferenceCompat) findPreference("privacy_stream");
            privacy_stream.setOnPreferenceChangeListener(new PrivacyStreamListener(this, flags));

            EditTextPreference camera_nick = (EditTextPreference) findPreference("camera_nick");
            camera_nick.setOnPreferenceChangeListener(new NickChangeListener(this));   // 编辑镜头昵称

            EditTextPreference phone_num = (EditTextPreference) findPreference("phone_num");
            phone_num.setOnPreferenceChangeListener(new PhoneChangeListener(this));

            EditTextPreference checkode = (EditTextPreference) findPreference("check_code");
            checkode.setOnPreferenceChangeListener(new CheckCodeChangeListener(this, phone_num, checkode));

            String phne = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("phone_num", "");
            String code = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("check_code", "");
            // Both fields are locked when the stored phone and code both pass validation, the same
            // state that a successful login in CheckCodeChangeListener leaves.
            if (ErrorLogger.isValidPhone(phne) && ErrorLogger.isValidCode(code)) {
                phone_num.setEnabled(false);
                checkode.setEnabled(false);
            }

            ListPreference resolution_list = (ListPreference) findPreference("resolution");
            resolution_list.setOnPreferenceChangeListener(new ReinitNativeListener());
        }

    }
}
