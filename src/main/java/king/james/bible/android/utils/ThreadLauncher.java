package king.james.bible.android.utils;

import android.app.Activity;

import king.james.bible.android.utils.listener.ThreadListener;

/**
 * Runs the background part on a new thread, then the UI part on the activity's UI thread.
 */
public abstract class ThreadLauncher {

    public static void runThread(final Activity activity, final ThreadListener listener) {
        new Thread(() -> {
            listener.runInBackground();
            if (activity != null) {
                activity.runOnUiThread(listener::runInUI);
            }
        }).start();
    }
}
