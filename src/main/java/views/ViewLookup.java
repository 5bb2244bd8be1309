/*
 * Finds a view by id anywhere in root's hierarchy, root itself included.
 */
package views;

import android.view.View;

public final class ViewLookup {
    public static View findChildViewById(View root, int id) {
        return root.findViewById(id);
    }
}
