/*
 * Shows or hides the activity's support action bar. Both calls do nothing when the activity has no
 * action bar, because getSupportActionBar then returns null.
 */
package base;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 控制页面的标题栏
 */
public class ToolbarController {
    public final AppCompatActivity activity;
    public final View container;

    public ToolbarController(AppCompatActivity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    // 首页: 全屏预览，隐藏标题栏
    public void init() {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) bar.hide();
    }

    // 竖屏页面: 显示标题栏
    public void setup() {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) bar.show();
    }
}
