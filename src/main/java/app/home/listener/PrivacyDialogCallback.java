/*
 * Handles the three-choice privacy dialog by position. 0 goes to the home screen, 1 opens the
 * privacy policy page in CommonBrowser, and any other value records agreement and notifies
 * MainApplication.
 */
package app.home.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.dialog.DialogUtils;
import info.obberex.icamera.MainApplication;
import info.obberex.icamera.R;
import info.obberex.icamera.ui.CommonBrowser;
import info.obberex.icamera.ui.home.HomeFragment;

public final class PrivacyDialogCallback implements DialogUtils.ChoiceCallback {

    public final HomeFragment fragment;

    public PrivacyDialogCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOptionSelected(int position) {
        if (0 == position) {
            // permissionRequested is cleared in both branches that leave the dialog, but not when
            // the user agrees.
            fragment.permissionRequested = false; // 重置
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            fragment.startActivity(intent);
        } else if (1 == position) {
            // 打开隐私政策
            fragment.permissionRequested = false; // 重置
            Intent intent = new Intent(fragment.activity, CommonBrowser.class);
            // Both extras are resolved from string resources.
            intent.putExtra("url", fragment.getText(R.string.privacyPolicyUrl).toString());
            intent.putExtra("title", fragment.getText(R.string.privacyPolicy).toString());
            fragment.startActivity(intent);
        } else {
            // 确认并使用
            SharedPreferences.Editor editor = MainApplication.instance.getSharedPreferences("dict", Context.MODE_PRIVATE).edit();
            editor.putString("agrpp", "111");
            // commit writes synchronously, so the agreement is stored before onPrivacyAgreed runs.
            editor.commit();
            MainApplication.onPrivacyAgreed();
        }
    }
}
