/*
 * Holds the dashboard page's views: the root ScrollView, the cameras container and the
 * rfrshCameras button, each set once in the constructor.
 */
package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class DashboardBinding {
    public final ScrollView root;
    public final LinearLayout cameras;
    public final Button rfrshCameras;

    public DashboardBinding(ScrollView root, LinearLayout cameras, Button rfrshCameras) {
        this.root = root;
        this.cameras = cameras;
        this.rfrshCameras = rfrshCameras;
    }
}
