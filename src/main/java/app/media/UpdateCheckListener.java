/*
 * Click handler that asks the server whether an app update is needed. With a network, it builds a
 * request from the stored local and server sync times and the app's version code. It sends the
 * request on a background executor and posts the chosen message resource to the fragment's
 * handler. Without a network, it shows a message instead.
 */
package app.media;

import android.os.Message;
import android.view.View;

import app.database.BaseInfo;
import app.dialog.DialogUtils;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.services.EventBroadcastReceiver;
import info.obberex.icamera.ui.notifications.NotificationsFragment;
import app.net.ServerClient;
import callback.ResultCallback;
import util.AppExecutors;

public final class UpdateCheckListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public UpdateCheckListener(NotificationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        boolean networkAvailable = MainApplication.isNetworkAvailable();
        NotificationsFragment fragment = this.fragment;
        if (networkAvailable) {
            ResultCallback result = new ResultCallback(3);
            BaseInfo sync = BaseInfo.load();
            // The request text is built on the click thread, so the sync times are read once per
            // click, before the background task starts.
            String request = "updting:sincTimeLocal=" + sync.sinceTimeLocal + ",sincTimeServer=" + sync.sinceTimeServer + ",vson="
                    + fragment.activity.getResources().getString(R.string.version_code);
            AppExecutors.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    if (ServerClient.sendRequest(request, result) == 0) {
                        // "1" means an update is required
                        int messageId = "1".equals(result.value) ? R.string.needupdt1 : R.string.needupdt0;
                        Message message = new Message();
                        message.what = 0;
                        message.obj = messageId;
                        // The handler receives what 0 with the string resource id in obj. Nothing
                        // is posted when sendRequest returns any value other than 0, so a failed
                        // check produces no message.
                        UpdateCheckListener.this.fragment.handler.sendMessage(message);
                    }
                }
            });
            // The event is logged right after the task is queued, before the server answers, so it
            // is recorded whether or not the request succeeds.
            EventBroadcastReceiver.saveEvent("检查更新", System.currentTimeMillis(), "-");
        } else {
            DialogUtils.showMessage(fragment.activity, R.string.netinvalid);
        }
        return;
    }
}
