/*
 * Holds the home page's views, passed in already found, each kept in a final field that the
 * constructor sets once, with a ScrollView as root. The preview is an ImageView, cameraName and
 * reqPermNtfy are text views, and the remaining eight are image buttons, so code that changes them
 * reads these fields instead of searching the layout again.
 */
package databinding;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public final class HomeBinding {
    public final ScrollView root;
    public final TextView cameraName;
    public final ImageButton facingBtn;
    public final ImageButton micBtn;
    public final ImageButton moreBtn;
    public final ImageView preview;
    public final ImageButton pushButton;
    public final ImageButton recBtn;
    public final TextView reqPermNtfy;
    public final ImageButton tkptBtn;
    public final ImageButton zoomin;
    public final ImageButton zoomout;

    public HomeBinding(ScrollView root, TextView cameraName, ImageButton facingBtn, ImageButton micBtn, ImageButton moreBtn,
                       ImageView preview, ImageButton pushButton, ImageButton recBtn, TextView reqPermNtfy, ImageButton tkptBtn,
                       ImageButton zoomin, ImageButton zoomout) {
        this.root = root;
        this.cameraName = cameraName;
        this.facingBtn = facingBtn;
        this.micBtn = micBtn;
        this.moreBtn = moreBtn;
        this.preview = preview;
        this.pushButton = pushButton;
        this.recBtn = recBtn;
        this.reqPermNtfy = reqPermNtfy;
        this.tkptBtn = tkptBtn;
        this.zoomin = zoomin;
        this.zoomout = zoomout;
    }
}
