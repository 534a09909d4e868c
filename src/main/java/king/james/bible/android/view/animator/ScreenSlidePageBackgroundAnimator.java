/*
 * Fades a view's background from a flash colour to transparent over 800 ms with a ValueAnimator.
 * The day or night colour is read from the preferences on each start call, so a mode change
 * between calls is picked up. Each call builds and starts its own animator for the view fixed at
 * construction.
 */
package king.james.bible.android.view.animator;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Flashes a view's background briefly to show where the page was opened.
 */
public class ScreenSlidePageBackgroundAnimator {

    private static final long DURATION = 800;

    private final View view;

    public ScreenSlidePageBackgroundAnimator(View view) {
        this.view = view;
    }

    /**
     * The background goes from the flash colour to transparent. A null view does nothing.
     */
    public void start() {
        if (view == null) {
            return;
        }
        int colorResId = BiblePreferences.getInstance().isNightMode() ? R.color.page_flash_night : R.color.page_flash_day;
        // ArgbEvaluator blends every channel, alpha included, so the colour fades out rather than
        // jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(view.getContext(), colorResId), Color.TRANSPARENT);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The last frame leaves the background transparent, in place of any background the
                // view had.
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
