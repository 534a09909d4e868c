package king.james.bible.android.view.builder;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import king.james.bible.android.view.PageScrollView;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Styles a book page's scroll view for day or night.
 */
public abstract class BookScrollBuilder {

    /**
     * Sets the page background and, where the system allows it, the scroll bar colour.
     */
    public static void prepareScrollView(PageScrollView scrollView, boolean dayMode) {
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setBackgroundColor(ContextCompat.getColor(scrollView.getContext(), dayMode ? R.color.page_background_day : R.color.page_background_night));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int scrollColor = ContextCompat.getColor(scrollView.getContext(), dayMode ? R.color.day_scroll_color : R.color.night_scroll_color);
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(scrollColor));
        }
    }
}
