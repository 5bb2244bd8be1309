// Stand-in for CameraX's Config.Option: a config key, equal by its id.
package x;

public final class d_2 {
    public final String id;

    public d_2(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof d_2 && ((d_2) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
