/*
 * Lets every toggle through. onPreferenceChange returns true whatever the value, so the switch is
 * stored as the user sets it and nothing else runs.
 */
package switches;

import androidx.preference.Preference;

import info.obberex.icamera.ui.ai.AiFragment;

// 算法开关，接受修改；人形检测开启时，CameraAiService 推理时每帧读取此开关
public final class ClothingListener implements Preference.OnPreferenceChangeListener {
    public final AiFragment fragment;

    public ClothingListener(AiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
