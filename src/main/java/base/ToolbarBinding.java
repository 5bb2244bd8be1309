/*
 * Adds the bottom navigation view to the toolbar controller; it is null for pages built by
 * BaseActivity. hide simply runs the controller's init, which hides the action bar.
 */
package base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class ToolbarBinding extends ToolbarController {
    public final BottomNavigationView bottomNav;

    public ToolbarBinding(AppCompatActivity activity, View container, BottomNavigationView bottomNav) {
        super(activity, container);
        this.bottomNav = bottomNav;
    }

    public void hide() {
        init();
    }
}
