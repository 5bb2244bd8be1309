// Stand-in for the camera library's Logger: debug lines to the Android log.
package logging;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
