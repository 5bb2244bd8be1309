/*
 * Shows a popup menu of event actions when a thumbnail is long-pressed. Menu choices are handed to
 * EventMenuItemClickListener along with the pressed view and the record.
 */
package app.media;

import android.view.View;
import android.widget.PopupMenu;

import app.database.EventRecord;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.notifications.EventBrowser;

public final class EventLongClickListener implements View.OnLongClickListener {

    public final EventAdapter adapter;
    public final EventRecord event;

    public EventLongClickListener(EventAdapter adapter, EventRecord event) {
        this.adapter = adapter;
        this.event = event;
    }

    @Override
    public boolean onLongClick(View v) {
        // The adapter's context must be an EventBrowser, or this cast throws.
        EventBrowser eventBrowser = ((EventBrowser) adapter.context);
        PopupMenu popupMenu = new PopupMenu(eventBrowser, v);
        popupMenu.getMenuInflater().inflate(R.menu.event_click_menu, popupMenu.getMenu());
        // The "report inaccurate" item appears only while reported is negative. Once an event is
        // marked, for example as 1, the item is hidden.
        if (event.reported >= 0) {
            popupMenu.getMenu().removeItem(R.id.event_send_event_check_pok);
        }
        popupMenu.setOnMenuItemClickListener(new EventMenuItemClickListener(eventBrowser, v, event));
        // 显示 PopupMenu
        popupMenu.show();
        // Returning true consumes the long press, so the view's normal click does not fire as
        // well.
        return true;
    }
}
