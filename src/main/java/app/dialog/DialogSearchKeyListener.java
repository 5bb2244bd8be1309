package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consumes the search key so it does not affect the dialog.
public final class DialogSearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // True consumes only the search key; every other key passes through.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
