/*
 * Verifies the check code entered in settings by sending a Login request and waiting briefly for
 * the answer before the preference is allowed to save. The format is checked locally first.
 * LoginTask then runs on AppExecutors.executor and writes its result into a one-slot array that
 * this method polls. Only a result of 0 is accepted.
 */
package info.obberex.icamera.ui.home;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import util.AppExecutors;
import util.ErrorLogger;
import app.database.BaseInfo;
import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.home.SettingsActivity.SettingsFragment;

import java.io.Serializable;

/**
 * The two EditTextPreference fields are the ones that get locked once a login succeeds.
 */
public final class CheckCodeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final EditTextPreference phonePreference;
    public final EditTextPreference codePreference;

    public CheckCodeChangeListener(SettingsFragment fragment, EditTextPreference phone_num, EditTextPreference checkode) {
        this.fragment = fragment;
        this.phonePreference = phone_num;
        this.codePreference = checkode;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean netOk = MainApplication.isNetworkAvailable();
        if (netOk) {
            // Returning false here and in the other failure branches keeps the new code from being
            // stored.
            if (!ErrorLogger.isValidCode(newValue.toString())) {
                DialogUtils.showMessage(fragment.settingsActivity, R.string.checkcodeerr);
                return false;
            }
            BaseInfo appState = BaseInfo.load();
            // The number is read from the already saved phone_num preference, not from this
            // change. Only the code comes from newValue.
            String phonenum = PreferenceManager.getDefaultSharedPreferences(MainApplication.instance).getString("phone_num", "");
            int[] result = new int[1];
            String logtxt = "Login:" + "phoneNum=" + phonenum +
                    "," + "code=" + newValue.toString().trim() +
                    "," + "sincTimeLocal=" + appState.sinceTimeLocal +
                    "," + "sincTimeServer=" + appState.sinceTimeServer;
            // -99999 marks "no answer yet". LoginTask overwrites it with the value returned by
            // sendRequest.
            result[0] = -99999;
            AppExecutors.executor.execute(new LoginTask(result, logtxt));
            // Wait up to about six seconds for the login answer
            int count = 0;
            // The loop sleeps at most 61 times for 100 ms each. When count reaches 61 it breaks,
            // and a result still at -99999 goes to the codeerr branch.
            while (result[0] == -99999) {
                try {
                    Thread.sleep(100);
                    count ++;
                    if (count > 60) break;
                } catch (Exception ex) {
                }
            }
            // On success both fields are disabled and the phone number is written to BaseInfo
            // through update().
            if (result[0] == 0) {
                phonePreference.setEnabled(false);
                codePreference.setEnabled(false);
                appState.phoneNum = phonenum;
                appState.update();
            } else {
                DialogUtils.showMessage(fragment.settingsActivity, R.string.codeerr);
                return false;
            }
        } else {
            DialogUtils.showMessage(fragment.settingsActivity, R.string.netinvalid);
            return false;
        }
        return true;
    }
}
