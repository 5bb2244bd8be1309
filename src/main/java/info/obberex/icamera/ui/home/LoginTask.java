package info.obberex.icamera.ui.home;

import app.net.ServerClient;

public final class LoginTask implements Runnable {
    public final int[] result;
    public final String command;

    public LoginTask(int[] result, String command) {
        this.result = result;
        this.command = command;
    }

    @Override
    public void run() {
        int ret;
        // The caller polls result[0], so the reply is written only after sendRequest returns.
        ret = ServerClient.sendRequest(command, null);
        result[0] = ret;
    }
}
