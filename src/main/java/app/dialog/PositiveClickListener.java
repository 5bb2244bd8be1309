/*
 * Click listener that reports true to a BooleanCallback whichever button it is attached to,
 * because it ignores which. It skips the call when the callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

public final class PositiveClickListener implements DialogInterface.OnClickListener {

    public final DialogUtils.BooleanCallback callback;

    public PositiveClickListener(DialogUtils.BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult(true);
        }
    }
}
