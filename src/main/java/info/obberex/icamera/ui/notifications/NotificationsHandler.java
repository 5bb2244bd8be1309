/*
 * Handles messages for NotificationsFragment on the looper given at construction. It acts only
 * when what is 0, with obj carrying a string resource ID, and ignores every other code. It either
 * shows that string in a dialog on the fragment's activity or opens this app's store listing.
 */
package info.obberex.icamera.ui.notifications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;

public final class NotificationsHandler extends Handler {
    /**
     * Kept for the handler's whole lifetime. Dialogs use its activity field, and store launches go
     * through its startActivity.
     */
    private final NotificationsFragment fragment;

    public NotificationsHandler(NotificationsFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0 ){
            // obj must be a boxed Integer; anything else fails the cast with ClassCastException.
            int messageId = (int)msg.obj;
            NotificationsFragment notificationsFragment = fragment;
            // needupdt0 shows that string as a message. Every other code opens this package's
            // store page, or shows its message when no store can open it.
            if (messageId == R.string.needupdt0){
                DialogUtils.showMessage(notificationsFragment.activity, messageId);
            }else{
                String packageName = MainApplication.instance.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id="+packageName));
                try {
                    notificationsFragment.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有应用市场时只提示有新版本
                    DialogUtils.showMessage(notificationsFragment.activity, messageId);
                }
            }
        }
    }
}
