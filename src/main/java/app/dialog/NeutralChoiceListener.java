package app.dialog;

import android.content.DialogInterface;

import app.home.listener.PrivacyDialogCallback;

/**
 * Reports option 1. The cast holds because the constructor only accepts a PrivacyDialogCallback.
 */
public final class NeutralChoiceListener implements DialogInterface.OnClickListener {
    public final DialogUtils.ChoiceCallback choice;

    public NeutralChoiceListener(PrivacyDialogCallback callback) {
        this.choice = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (choice != null)
            ((PrivacyDialogCallback) choice).onOptionSelected(1);
    }
}
