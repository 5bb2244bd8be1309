// Stand-in for CameraX's FocusMeteringAction and its Builder (a_2, whose d is the auto-cancel
// duration in ms).
package u;

public final class y_2 {
    public final o0_2 point;
    public final long autoCancel;

    public y_2(a_2 builder) {
        point = builder.point;
        autoCancel = builder.d;
    }

    public static final class a_2 {
        public final o0_2 point;
        public long d = 5000;

        public a_2(o0_2 point) {
            this.point = point;
        }
    }
}
