/*
 * Checks a new camera nickname and reports it to the server before letting it save. No network, or
 * a server time of 0, shows netinvalid and refuses the change.
 */
package info.obberex.icamera.ui.home;

import androidx.preference.Preference;

import util.AppExecutors;
import app.database.BaseInfo;
import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.home.SettingsActivity.SettingsFragment;

import java.io.Serializable;

public final class NickChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public NickChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean netOk = MainApplication.isNetworkAvailable();
        if (netOk) {
            BaseInfo appState = BaseInfo.load();
            // A zero server time starts a sync and refuses this change, so the user has to try
            // again after the sync.
            if (appState.sinceTimeServer == 0) {
                MainApplication.syncServerTime();
                DialogUtils.showMessage(fragment.settingsActivity, R.string.netinvalid);
                return false;
            }
            String nick = newValue.toString();
            // The keyword test ignores case, so "MySelection" is refused because it contains
            // "select". Seventeen or more characters are refused as well.
            if (nick.length() > 16 || nick.toLowerCase().contains("select") || nick.toLowerCase().contains("insert") || nick.toLowerCase().contains("update") || nick.toLowerCase().contains("delete")) {
                DialogUtils.showMessage(fragment.settingsActivity, R.string.nickinvalid);
                return false;
            }
            while (nick.contains(":")) nick = nick.replace(":", "-");
            while (nick.contains(";")) nick = nick.replace(";", "-");
            while (nick.contains("'")) nick = nick.replace("'", "-");
            while (nick.contains("\"")) nick = nick.replace("\"", "-");
            String logtxt = "NewNick:" + "sincTimeLocal=" + appState.sinceTimeLocal +
                    "," + "sincTimeServer=" + appState.sinceTimeServer + "," + "NewNick" + "=" + nick;
            // The message is sent on AppExecutors.executor and the preference is saved without
            // waiting for it.
            AppExecutors.executor.execute(new LogTask(logtxt));
        } else {
            DialogUtils.showMessage(fragment.settingsActivity, R.string.netinvalid);
            return false;
        }
        return true;
    }
}
