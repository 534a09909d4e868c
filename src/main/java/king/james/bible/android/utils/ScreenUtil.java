/*
 * One shared instance caches the tablet flag, which is read once in init; until init runs,
 * isTablet returns false. The two keyboard helpers are static and need no instance or init.
 */
package king.james.bible.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen facts and the soft keyboard.
 */
public class ScreenUtil {

    private static ScreenUtil INSTANCE = null;

    private boolean tablet;

    public static ScreenUtil getInstance() {
        if (INSTANCE == null)
            synchronized (ScreenUtil.class) {
                if (INSTANCE == null)
                    INSTANCE = new ScreenUtil();
            }
        return INSTANCE;
    }

    /**
     * A screen at least 600dp wide on its short side counts as a tablet.
     */
    public void init(Context context) {
        // smallestScreenWidthDp is the shorter side in dp, so rotating does not change the result.
        // For example, 411 counts as a phone and 800 as a tablet.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isTablet() {
        return tablet;
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing happens.
        if (activity == null || activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 put no limit on the hide, so the keyboard closes even if it was opened on
        // request.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
