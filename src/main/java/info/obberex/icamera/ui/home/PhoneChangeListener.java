/*
 * Checks a new phone number, tells the user whether it is valid, and asks the server for a check
 * code. No network, or a server time of 0, refuses the change just as NickChangeListener does.
 */
package info.obberex.icamera.ui.home;

import androidx.preference.Preference;

import util.AppExecutors;
import util.ErrorLogger;
import app.database.BaseInfo;
import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.home.SettingsActivity.SettingsFragment;

import java.io.Serializable;

public final class PhoneChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public PhoneChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean netOk = MainApplication.isNetworkAvailable();
        if (netOk) {
            BaseInfo appState = BaseInfo.load();
            if (appState.sinceTimeServer == 0) {
                MainApplication.syncServerTime();
                DialogUtils.showMessage(fragment.settingsActivity, R.string.netinvalid);
                return false;
            }
            if (ErrorLogger.isValidPhone(newValue.toString())) {
                // A valid number shows phoneok before the request is queued, and returning true
                // then stores the number.
                DialogUtils.showMessage(fragment.settingsActivity, R.string.phoneok);
            } else {
                DialogUtils.showMessage(fragment.settingsActivity, R.string.phoneerr);
                return false;
            }
            // The trimmed number goes into the request, but the preference stores newValue as
            // entered.
            String logtxt = "ReqCheckCode:" + "phoneNum=" + newValue.toString().trim() +
                    "," + "sincTimeLocal=" + appState.sinceTimeLocal +
                    "," + "sincTimeServer=" + appState.sinceTimeServer;
            // SyncLogTask sends this request and then an updting report on AppExecutors.executor.
            AppExecutors.executor.execute(new SyncLogTask(this, logtxt, appState));
        } else {
            DialogUtils.showMessage(fragment.settingsActivity, R.string.netinvalid);
            return false;
        }
        return true;
    }
}
