// Stand-in for the media library's playback error: its type, its cause and its error code.
package player;

public class PlaybackException extends Exception {
    public final int type, errorCode;

    public PlaybackException(int type, Throwable cause, int errorCode) {
        super(cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}
