/*
 * Checks, under Robolectric, that ColorUtil picks highlight drawables for span types and colour
 * resources for text-colour indices by the night-mode flag in the shared BiblePreferences
 * singleton. The flag is switched partway through the test and reset at the end.
 */
package king.james.bible.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.SpanType;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {

    @Test
    public void drawablesAndTextColoursFollowDayAndNight() {
        BiblePreferences preferences = BiblePreferences.getInstance();
        preferences.setNightMode(false);
        assertEquals(R.drawable.highlight_color_1, ColorUtil.getColorDrawableByValue(SpanType.COLOR_1));
        assertEquals(R.drawable.highlight_color_8, ColorUtil.getColorDrawableByValue(BookSpanType.Color8));
        // Underline is not a colour highlight, so it maps to 0, meaning no drawable.
        assertEquals(0, ColorUtil.getColorDrawableByValue(BookSpanType.Underline));
        assertEquals(R.color.dark_light_text, ColorUtil.getTextColorModeResId(1, false));
        // Index 4 is outside the mapped indices and yields 0.
        assertEquals(0, ColorUtil.getTextColorModeResId(4, false));
        preferences.setNightMode(true);
        try {
            assertEquals(R.drawable.highlight_color_3_n, ColorUtil.getColorDrawableByValue(SpanType.COLOR_3));
            assertEquals(R.drawable.highlight_color_4_n, ColorUtil.getColorDrawableByValue(BookSpanType.BackgroundGreen));
            assertEquals(R.color.menu_text_color_n, ColorUtil.getTextColorModeResId(0, false));
            assertEquals(R.color.red_light_text, ColorUtil.getTextColorModeResId(2, false));
            assertEquals(R.color.green_light_text_n, ColorUtil.getTextColorModeResId(3, false));
        } finally {
            // The reset sits in finally because the preferences singleton outlives this test. A
            // failed night assertion must not leave later tests in night mode.
            preferences.setNightMode(false);
        }
    }
}
