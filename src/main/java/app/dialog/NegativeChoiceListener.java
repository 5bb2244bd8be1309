/*
 * Click listener for the privacy dialog's negative button. It reports position 0 to its callback,
 * and does nothing when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.home.listener.PrivacyDialogCallback;

/**
 * Reports option 0.
 */
public final class NegativeChoiceListener implements DialogInterface.OnClickListener {
    public final DialogUtils.ChoiceCallback choice;

    public NegativeChoiceListener(PrivacyDialogCallback callback) {
        // This compiles only because PrivacyDialogCallback is assignable to ChoiceCallback.
        this.choice = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (choice != null)
            choice.onOptionSelected(0);
    }
}
