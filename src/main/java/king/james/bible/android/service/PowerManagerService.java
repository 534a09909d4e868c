package king.james.bible.android.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Keeps the screen of the main activity on while the user acts, and lets it turn off a few
 * minutes after the last action. start() runs on the UI thread.
 */
public class PowerManagerService {

    private static final long KEEP_SCREEN_ON_MS = 3 * 60 * 1000;

    private static PowerManagerService INSTANCE = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable releaseRunnable = () -> setKeepScreenOn(false);
    private WeakReference<Activity> activityReference = new WeakReference<>(null);

    public static PowerManagerService getInstance() {
        if (INSTANCE == null)
            synchronized (PowerManagerService.class) {
                if (INSTANCE == null)
                    INSTANCE = new PowerManagerService();
            }
        return INSTANCE;
    }

    public void init(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    /**
     * Turns the keep-screen-on flag on and restarts the countdown that clears it. Does nothing
     * before init.
     */
    public void start() {
        if (activityReference.get() == null) return;
        setKeepScreenOn(true);
        handler.removeCallbacks(releaseRunnable);
        handler.postDelayed(releaseRunnable, KEEP_SCREEN_ON_MS);
    }

    private void setKeepScreenOn(boolean on) {
        Activity activity = activityReference.get();
        if (activity == null || activity.getWindow() == null) return;
        if (on)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
