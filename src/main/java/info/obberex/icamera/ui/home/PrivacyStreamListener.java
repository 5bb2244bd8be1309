/*
 * Guards turning on the privacy_stream switch. It needs a valid stored phone number and a flags
 * string whose first character is not '0'. Without a phone, a confirm dialog offers to open
 * settings. Turning the switch off is always accepted.
 */
package info.obberex.icamera.ui.home;

import androidx.preference.Preference;

import util.ErrorLogger;
import app.dialog.DialogUtils;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.home.SettingsActivity.SettingsFragment;

import java.io.Serializable;

public final class PrivacyStreamListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final String flags;
    /**
     * Always 0, so only the first character of flags is looked at.
     */
    public final int index;

    public PrivacyStreamListener(SettingsFragment fragment, String flags) {
        this.fragment = fragment;
        this.flags = flags;
        this.index = 0;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean zhibei = (Boolean)newValue;
        if (zhibei) {
            // The phone number is read from the fragment's BaseInfo snapshot taken when the
            // fragment was built.
            if (flags == null || !ErrorLogger.isValidPhone(fragment.appState.phoneNum)) {
                DialogUtils.showConfirmDialog(fragment.settingsActivity, R.string.tips, R.string.nophone1,
                        R.string.pstvsetting, R.string.ngtvsetting, new GotoSettingsListener(this));
                return false;
            }
            // Empty flags, or a leading '0' in them, refuse the switch.
            if (flags.isEmpty() || flags.charAt(index) == '0') {
                DialogUtils.showMessage(fragment.settingsActivity, R.string.anquan_invalid);
                return false;
            }
        }
        return true;
    }
}
