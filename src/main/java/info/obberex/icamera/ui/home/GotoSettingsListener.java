/*
 * When the user confirms, it opens SettingsActivity from the fragment held by the given
 * PrivacyStreamListener. Declining does nothing.
 */
package info.obberex.icamera.ui.home;

import android.content.Intent;

import app.dialog.DialogUtils;

public final class GotoSettingsListener implements DialogUtils.BooleanCallback {
    public final PrivacyStreamListener listener;

    public GotoSettingsListener(PrivacyStreamListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean confirmed) {
        if (confirmed) {
            Intent i = new Intent(listener.fragment.settingsActivity, SettingsActivity.class);
            listener.fragment.startActivity(i);
        }
    }
}
