/*
 * Click handler that opens the event browser screen. It builds the intent from the fragment's
 * stored activity and starts it from the fragment itself, and keeps only the fragment reference
 * given to its constructor.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import info.obberex.icamera.ui.notifications.EventBrowser;
import info.obberex.icamera.ui.notifications.NotificationsFragment;

public final class EventsOpenListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public EventsOpenListener(NotificationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        NotificationsFragment fragment = this.fragment;
        FragmentActivity activity = fragment.activity;
        fragment.startActivity(new Intent(activity, EventBrowser.class));
        return;
    }
}
