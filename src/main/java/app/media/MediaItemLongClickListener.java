/*
 * Shows the media long-press menu anchored to the pressed view. Menu choices go to
 * MediaMenuListener along with the browser, the view and the file.
 */
package app.media;

import android.view.View;
import android.widget.PopupMenu;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.notifications.MediaBrowser;

import java.io.File;

public final class MediaItemLongClickListener implements View.OnLongClickListener {

    public final File file;
    public final MediaAdapter adapter;

    public MediaItemLongClickListener(MediaAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public boolean onLongClick(View v) {
        // adapter.context must be a MediaBrowser, or this cast throws.
        MediaBrowser mediaBrowser = ((MediaBrowser) adapter.context);
        PopupMenu popupMenu = new PopupMenu(mediaBrowser, v); // 绑定到点击的视图
        popupMenu.getMenuInflater().inflate(R.menu.media_long_click_menu, popupMenu.getMenu());
        // 设置 PopupMenu 的菜单项点击监听器
        popupMenu.setOnMenuItemClickListener(
                new MediaMenuListener(mediaBrowser, v, file));
        // 显示 PopupMenu
        popupMenu.show();
        // Returning true consumes the long press, so MediaItemClickListener does not also open the
        // file.
        return true;
    }
}
