/*
 * Click handler that opens the in-app browser on the privacy policy page. The address and the
 * title are both read from string resources when the click happens and passed as the url and title
 * extras.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.CommonBrowser;
import info.obberex.icamera.ui.notifications.NotificationsFragment;

public final class PrivacyPolicyListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public PrivacyPolicyListener(NotificationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        NotificationsFragment fragment = this.fragment;
        Intent intent = new Intent(fragment.activity, CommonBrowser.class);
        // getText returns a CharSequence, which is converted to a plain String so the extra is
        // stored as a string.
        intent.putExtra("url", fragment.getText(R.string.privacyPolicyUrl).toString());
        intent.putExtra("title", fragment.getText(R.string.privacyPolicy).toString());
        fragment.startActivity(intent);
        return;
    }
}
