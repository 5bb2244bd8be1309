// Stand-in for CameraX's OptionsBundle and MutableOptionsBundle: option values by key.
package x;

import java.util.HashMap;
import java.util.Map;

public class y0_2 {
    private final Map<d_2, Object> options = new HashMap<>();

    /** A copy of the bundle. */
    public static y0_2 L(y0_2 bundle) {
        y0_2 copy = new y0_2();
        copy.options.putAll(bundle.options);
        return copy;
    }

    public void O(d_2 option, Object value) {
        options.put(option, value);
    }

    public void P(d_2 option, e0_2.b_2 priority, Object value) {
        options.put(option, value);
    }

    /** The option's value, null when not set. */
    public Object a(d_2 option) {
        // An unset option gives null here, unlike CameraX's OptionsBundle, which throws
        // IllegalArgumentException.
        return options.get(option);
    }
}
