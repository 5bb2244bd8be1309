/*
 * Click handler that asks the user to confirm sending feedback and, only after confirmation, opens
 * the phone dialer with the fragment's stored phone number. Declining does nothing, and the
 * callback runs after onClick has already returned.
 */
package app.media;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dialog.DialogUtils;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.notifications.NotificationsFragment;

public final class FeedbackListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public FeedbackListener(NotificationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        DialogUtils.showConfirmDialog(this.fragment.activity, R.string.feedback, R.string.feedback_1, R.string.feedback_2, R.string.feedback_3,
                new DialogUtils.BooleanCallback() {
            @Override
            public final void onResult(boolean confirmed) {
                if (confirmed) {
                    // This action string equals Intent.ACTION_DIAL, which opens the dialer with
                    // the number filled in but does not place the call.
                    Intent intent = new Intent("android.intent.action.DIAL");
                    FeedbackListener listener = FeedbackListener.this;
                    // The stored string is parsed as it is, with no tel: scheme added here, so it
                    // must already be a URI the dialer accepts.
                    intent.setData(Uri.parse(listener.fragment.phoneNumber));
                    listener.fragment.startActivity(intent);
                }
            }
        });
        return;
    }
}
