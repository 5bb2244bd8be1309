/*
 * Click listener for the privacy dialog's neutral button. It reports position 1 to its callback,
 * and does nothing when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.home.listener.PrivacyDialogCallback;

/**
 * Reports option 1.
 */
public final class NeutralChoiceListener implements DialogInterface.OnClickListener {
    public final DialogUtils.ChoiceCallback choice;

    public NeutralChoiceListener(PrivacyDialogCallback callback) {
        // This compiles only because PrivacyDialogCallback is assignable to ChoiceCallback.
        this.choice = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (choice != null)
            choice.onOptionSelected(1);
    }
}
