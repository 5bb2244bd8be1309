/*
 * Runs two server requests in order. It first sends the given text, then an updting report with
 * appState's times and the version code, read through the listener's fragment activity. Both
 * results are ignored.
 */
package info.obberex.icamera.ui.home;

import app.database.BaseInfo;
import app.net.ServerClient;

import info.obberex.icamera.R;

public final class SyncLogTask implements Runnable {
    public final PhoneChangeListener listener;
    public final String logText;
    public final BaseInfo appState;

    public SyncLogTask(PhoneChangeListener listener, String logText, BaseInfo appState) {
        this.listener = listener;
        this.logText = logText;
        this.appState = appState;
    }

    @Override
    public void run() {
        ServerClient.sendRequest(logText, null);
        // The resources come from the settings activity referenced through listener, so this task
        // holds that activity until it finishes.
        ServerClient.sendRequest("updting:" + "sincTimeLocal=" + appState.sinceTimeLocal +
                "," + "sincTimeServer=" + appState.sinceTimeServer +
                "," + "vson=" + listener.fragment.settingsActivity.getResources().getString(R.string.version_code), null);
    }
}
