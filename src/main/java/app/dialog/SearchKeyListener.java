package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Consumes the search key so it does not affect the dialog.
public final class SearchKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes only the search key; other keys keep their default handling.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
