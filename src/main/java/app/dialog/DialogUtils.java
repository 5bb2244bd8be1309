/*
 * Builds and shows three kinds of modal AlertDialog: a three-button privacy prompt, a two-button
 * confirm and a one-button message. Each one reports the pressed button through a callback. Every
 * show method follows the same order: build the dialog, store it in the shared static field, make
 * it non-cancelable, swallow the search key, show it, and only then recolour the buttons.
 * showMessage goes through showMessageDialog with a do-nothing callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.Button;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import app.home.listener.PrivacyDialogCallback;
import info.obberex.icamera.R;

public final class DialogUtils {
    /**
     * Holds the most recently shown dialog; each show method overwrites it, so it never refers to
     * an earlier dialog once a later one is built.
     */
    public static AlertDialog dialog;
    /**
     * Receives the option picked in the privacy dialog.
     */
    public interface ChoiceCallback {
        /**
         * Receives 0 from the negative button, 1 from the neutral button and 2 from the positive
         * button, as set by the three choice listeners.
         */
        void onOptionSelected(int position);
    }

    public static void showPrivacyPolicyDialog(FragmentActivity activity, PrivacyDialogCallback callback) {
        Resources res = activity.getResources();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(res.getString(R.string.privacyPolicy))
                .setMessage(res.getString(R.string.pptips))
                .setPositiveButton(R.string.ppagree, new PositiveChoiceListener(callback))
                .setNeutralButton(R.string.ppread, new NeutralChoiceListener(callback))
                .setNegativeButton(R.string.ppnotagree, new NegativeChoiceListener(callback))
                .create();

        // Non-cancelable, so the back key and outside touches do not dismiss it; the user has to
        // press one of the three buttons.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new SearchKeyListener());
        dialog.setIcon(R.drawable.ic_outline_message_24);
        dialog.show();

        // getButton must come after show(), because AlertDialog creates its buttons only when
        // shown; called earlier, it returns null and setTextColor would throw.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(activity.getColor(R.color.purple_500));

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(activity.getColor(R.color.grey_600));

        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setTextColor(activity.getColor(R.color.grey_600));
    }

    public interface BooleanCallback {
        void onResult(boolean yes);
    }

    /**
     * A null callback is allowed; either button then just dismisses the dialog without reporting
     * anything.
     */
    public static void showConfirmDialog(Context ctx, @StringRes int title, @StringRes int msg,
                                         @StringRes int pstv, @StringRes int ngtv, BooleanCallback callback) {
        Resources res = ctx.getResources();
        dialog = new AlertDialog.Builder(ctx)
                .setTitle(res.getString(title))
                .setMessage(res.getString(msg))
                .setPositiveButton(pstv, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }
                })
                .setNegativeButton(ngtv, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                })
                .create();

        dialog.setCancelable(false);
        // Returning true only for the search key consumes it, while every other key returns false
        // and gets the dialog's normal handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });
        dialog.setIcon(R.drawable.ic_outline_message_24);
        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ctx.getColor(R.color.purple_500));
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ctx.getColor(R.color.grey_600));
    }

    /**
     * The only button reports true; since the dialog cannot be cancelled, no path ever reports
     * false.
     */
    public static void showMessageDialog(FragmentActivity activity, @StringRes int msg, BooleanCallback callback) {
        Resources res = activity.getResources();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(res.getString(R.string.tips))
                .setMessage(res.getString(msg))
                .setPositiveButton(R.string.pstv, new PositiveClickListener(callback))
                .create();

        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogSearchKeyListener());
        dialog.setIcon(R.drawable.ic_outline_message_24);
        dialog.show();
    }

    public static void showMessage(FragmentActivity activity, @StringRes int msg) {
        // NoOpCallback makes the button only dismiss the dialog, with no result handled.
        showMessageDialog(activity, msg, new NoOpCallback());
    }
}
