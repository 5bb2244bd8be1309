/*
 * Click handler that opens the in-app browser on the user agreement page. The address and the
 * title are both read from string resources when the click happens and passed as the url and title
 * extras.
 */
package app.media;

import android.content.Intent;
import android.view.View;

import info.obberex.icamera.R;
import info.obberex.icamera.ui.CommonBrowser;
import info.obberex.icamera.ui.notifications.NotificationsFragment;

public final class UserAgreementListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    public UserAgreementListener(NotificationsFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view)
    {
        NotificationsFragment fragment = this.fragment;
        Intent intent = new Intent(fragment.activity, CommonBrowser.class);
        // Both extras are converted from CharSequence to String, matching how the privacy policy
        // screen is opened.
        intent.putExtra("url", fragment.getText(R.string.userAgreementUrl).toString());
        intent.putExtra("title", fragment.getText(R.string.useragreement).toString());
        fragment.startActivity(intent);
        return;
    }
}
