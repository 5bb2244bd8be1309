/*
 * When the resolution preference changes, each native detector whose handle is above 0 is
 * re-initialized. The change is always accepted. The listener runs before the new value is stored.
 */
package info.obberex.icamera.ui.home;

import androidx.preference.Preference;

import info.obberex.icamera.jni.PredictNative;

import java.io.Serializable;

public final class ReinitNativeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Reinit every native detector that has been created
        PredictNative instance = PredictNative.instance;
        // A handle of 0 or below is skipped.
        if (instance.mainDetectorHandle > 0) PredictNative.nativeReInit(instance.mainDetectorHandle);
        if (instance.clothingDetectorHandle > 0) PredictNative.nativeReInit(instance.clothingDetectorHandle);
        if (instance.ndDetectorHandle > 0) PredictNative.nativeReInit(instance.ndDetectorHandle);
        if (instance.otherDetectorHandle > 0) PredictNative.nativeReInit(instance.otherDetectorHandle);
        return true;
    }
}
