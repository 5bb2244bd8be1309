/*
 * Carries a wait time into ServerClient.sendRequest and the reply value back out.
 */
package callback;

/**
 * 服务器应答的值, 以及等待应答的秒数
 */
public final class ResultCallback {
    public final int seconds;
    public String value;

    public ResultCallback(int seconds) {
        this.seconds = seconds;
    }
}
