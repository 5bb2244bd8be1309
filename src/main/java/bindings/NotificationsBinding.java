/*
 * Holds the views of the notifications page, passed in already found, with the ScrollView as root.
 * The constructor only stores each reference in a final field, so the set of views is fixed once
 * the binding exists and callers read the fields directly.
 */
package bindings;

import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public final class NotificationsBinding {
    public final ScrollView root;
    public final ImageView eventImgView;
    public final TextView eventLstTxt;
    public final TextView feedback;
    public final TextView photoAndVideo;
    public final TextView privacyPolicy;
    public final TextView userAgreement;
    public final TextView version;

    public NotificationsBinding(ScrollView root, ImageView eventImgView, TextView eventLstTxt, TextView feedback,
                                TextView photoAndVideo, TextView privacyPolicy, TextView userAgreement, TextView version) {
        this.root = root;
        this.eventImgView = eventImgView;
        this.eventLstTxt = eventLstTxt;
        this.feedback = feedback;
        this.photoAndVideo = photoAndVideo;
        this.privacyPolicy = privacyPolicy;
        this.userAgreement = userAgreement;
        this.version = version;
    }
}
