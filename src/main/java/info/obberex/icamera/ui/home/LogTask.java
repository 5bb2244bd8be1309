package info.obberex.icamera.ui.home;

import app.net.ServerClient;

/**
 * Sends one message to the server with ServerClient.sendRequest and ignores the returned value.
 */
public final class LogTask implements Runnable {
    public final String message;

    public LogTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        ServerClient.sendRequest(message, null);
    }
}
