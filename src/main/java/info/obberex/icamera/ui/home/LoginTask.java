package info.obberex.icamera.ui.home;

import app.net.ServerClient;

/**
 * Sends one login command and stores the int returned by sendRequest in slot 0 of the caller's
 * array, which the caller polls for a change.
 */
public final class LoginTask implements Runnable {
    public final int[] result;
    public final String command;

    public LoginTask(int[] result, String command) {
        this.result = result;
        this.command = command;
    }

    @Override
    public void run() {
        result[0] = ServerClient.sendRequest(command, null);
    }
}
