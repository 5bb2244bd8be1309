/*
 * Gives subclasses a toolbar controller that is built on first request, over the content view and
 * without a bottom navigation bar.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 除首页外各页面的基类
 */
public class BaseActivity extends AppCompatActivity {
    private ToolbarBinding toolbar;

    public ToolbarBinding getToolbar() {
        if (toolbar == null) {
            toolbar = new ToolbarBinding(this, findViewById(android.R.id.content), null);
        }
        return toolbar;
    }
}
