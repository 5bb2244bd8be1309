/*
 * Checks a request to turn fall detection on before the preference library stores it, and always
 * lets a request to turn it off pass. If flags is null or the phone number fails
 * ErrorLogger.isValidPhone, a dialog offers the settings screen. If flags holds '0' at position
 * index, a message is shown instead. Both cases return false, so the switch keeps its old value.
 */
package switches;

import android.content.Intent;

import androidx.preference.Preference;

import app.dialog.DialogUtils;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.ai.AiFragment;
import info.obberex.icamera.ui.home.SettingsActivity;

import util.ErrorLogger;

// 跌倒检测开关: 与隐私直播开关一样，须已绑定手机号且服务器允许
public final class FallDownListener implements Preference.OnPreferenceChangeListener {
    public final AiFragment fragment;
    public final String flags;
    public final int index = 1;

    public FallDownListener(AiFragment fragment, String flags) {
        this.fragment = fragment;
        this.flags = flags;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            if (flags == null || !ErrorLogger.isValidPhone(fragment.appState.phoneNum)) {
                DialogUtils.showConfirmDialog(fragment.activity, R.string.tips, R.string.nophone1, R.string.pstvsetting,
                        R.string.ngtvsetting, confirmed -> {
                            // Only a confirmed dialog opens SettingsActivity; either way the
                            // change has already been refused.
                            if (confirmed) fragment.startActivity(new Intent(fragment.activity, SettingsActivity.class));
                        });
                return false;
            }
            if (flags.charAt(index) == '0') {
                DialogUtils.showMessage(fragment.activity, R.string.anquan_invalid);
                return false;
            }
        }
        return true;
    }
}
