// Stand-in for the media library's player implementation; only INIT_MARKER, read to load the class, is used.
package player;

public final class PlayerImpl {
    public static final int INIT_MARKER = 0;
}
