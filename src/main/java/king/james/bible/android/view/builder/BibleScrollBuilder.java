package king.james.bible.android.view.builder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;

/**
 * Scroll bar look of the lists and grids: a thin bar inside the view in the mode's colour.
 */
public class BibleScrollBuilder {

    /**
     * colorResId is the day or night scroll colour; before Android 10 the bar keeps the system
     * colour.
     */
    public static void prepareScrollView(View listOrGrid, int colorResId, Context context) {
        listOrGrid.setVerticalScrollBarEnabled(true);
        listOrGrid.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listOrGrid.setVerticalScrollbarThumbDrawable(new ColorDrawable(context.getResources().getColor(colorResId)));
        }
    }
}
