// Stand-in for the media library's PlayerTimeoutException: a player operation that did not end in time.
package player;

public final class PlayerTimeoutException extends RuntimeException {
    public final int operation;

    public PlayerTimeoutException(int operation) {
        this.operation = operation;
    }
}
