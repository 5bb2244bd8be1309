/*
 * A camera list card that stores the server media id and shows or hides its progress image, doing
 * nothing until progressView is assigned.
 */
package info.obberex.icamera.ui.dashboard;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 视频预览功能
 *
 */
public final class MediaCard extends DashboardFragment.BaseCard {
    public long mediaId = 0;
    public MediaCard(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int hashCode() {
        // The hash is the id modulo 1000, so ids 5 and 1005 both hash to 5.
        return (int) (mediaId % 1000);
    }

    @Override
    public void showProgress() {
        if (this.progressView != null) {
            this.progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (this.progressView != null) {
            this.progressView.setVisibility(View.INVISIBLE);
        }
    }

}
