// Stand-in for CameraX's Config: b_2 is its OptionPriority (every write overrides in the stand-in).
package x;

public interface e0_2 {
    enum b_2 {
        /**
         * This is the only priority here, while CameraX also has REQUIRED and OPTIONAL.
         */
        ALWAYS_OVERRIDE
    }
}
