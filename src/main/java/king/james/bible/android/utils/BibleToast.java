/*
 * Shows a string resource as a short toast. Call it from a thread with a Looper, such as the UI
 * thread.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public abstract class BibleToast {

    public static void showShortDurationToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
