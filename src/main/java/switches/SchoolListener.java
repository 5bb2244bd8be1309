/*
 * Accepts every change to this switch: onPreferenceChange always returns true, so the preference
 * library keeps the new value unchanged.
 */
package switches;

import androidx.preference.Preference;

import info.obberex.icamera.ui.ai.AiFragment;

// 算法开关，接受修改；CameraAiService 不读取此开关
public final class SchoolListener implements Preference.OnPreferenceChangeListener {
    public final AiFragment fragment;

    public SchoolListener(AiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
