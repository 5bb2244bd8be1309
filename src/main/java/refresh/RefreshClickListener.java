/*
 * On click, refreshes the dashboard's camera list when a network is connected. Otherwise it shows
 * the netinvalid2 message in the fragment's activity and skips the query.
 */
package refresh;

import android.view.View;

import app.dialog.DialogUtils;

import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.dashboard.DashboardFragment;

// 刷新摄像机列表
public final class RefreshClickListener implements View.OnClickListener {
    public final DashboardFragment fragment;

    public RefreshClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (MainApplication.isNetworkAvailable()) {
            fragment.queryCameras();
        } else {
            DialogUtils.showMessage(fragment.activity, R.string.netinvalid2);
        }
    }
}
