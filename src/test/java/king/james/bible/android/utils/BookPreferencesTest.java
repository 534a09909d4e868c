/*
 * Checks that BiblePreferences stores book-reading values. A fresh init gives a text size of 16.
 * Values set and saved survive a second init, while changes made after the save (text size 12,
 * page 0) are replaced by the saved values.
 */
package king.james.bible.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookPreferencesTest {

    @Test
    public void bookValuesSavedAndRestoredThroughBiblePreferences() {
        Context ctx = RuntimeEnvironment.getApplication();
        BiblePreferences preferences = BiblePreferences.getInstance();
        preferences.init(ctx);
        assertEquals(16f, preferences.getTextSize(), 0f);
        preferences.setTextSize(21f);
        preferences.setSpacing(1.5f);
        preferences.setFontType("Serif");
        preferences.setCurrentPageBook(7);
        preferences.setFirstVisibleLinePositionBook(0.25f);
        preferences.setBookExactPhrase(true);
        preferences.save();
        // Unsaved changes made only to check that the re-init below reloads the stored values.
        preferences.setTextSize(12f);
        preferences.setCurrentPageBook(0);

        preferences.init(ctx);
        assertEquals(21f, preferences.getTextSize(), 0f);
        assertEquals(1.5f, preferences.getSpacing(), 0f);
        assertEquals("Serif", preferences.getFontType());
        assertEquals(7, preferences.getCurrentPageBook());
        assertEquals(0.25f, preferences.getFirstVisibleLinePositionBook(), 0f);
        assertTrue(preferences.isBookExactPhrase());
    }
}
