/*
 * Turns highlight types and text colour modes into Android resource ids, choosing the day or night
 * variant from BiblePreferences on every call. The two getColorDrawableByValue overloads map the
 * eight SpanType and eight BookSpanType values onto the same eight highlight drawables.
 * getTextColorModeResId picks a text colour for modes 0 to 3, with a shadow colour when the text
 * is selected.
 */
package king.james.bible.android.utils;

import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.SpanType;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public abstract class ColorUtil {

	/**
	 * Day mode is read on every call, so switching modes changes the result without any cached
	 * state.
	 */
	public static int getColorDrawableByValue(SpanType color) {
		boolean dayMode = BiblePreferences.getInstance().isDayMode();
		switch (color) {
			case COLOR_1:
				return dayMode ? R.drawable.highlight_color_1 : R.drawable.highlight_color_1_n;
			case COLOR_2:
				return dayMode ? R.drawable.highlight_color_2 : R.drawable.highlight_color_2_n;
			case COLOR_3:
				return dayMode ? R.drawable.highlight_color_3 : R.drawable.highlight_color_3_n;
			case COLOR_4:
				return dayMode ? R.drawable.highlight_color_4 : R.drawable.highlight_color_4_n;
			case COLOR_5:
				return dayMode ? R.drawable.highlight_color_5 : R.drawable.highlight_color_5_n;
			case COLOR_6:
				return dayMode ? R.drawable.highlight_color_6 : R.drawable.highlight_color_6_n;
			case COLOR_7:
				return dayMode ? R.drawable.highlight_color_7 : R.drawable.highlight_color_7_n;
			case COLOR_8:
				return dayMode ? R.drawable.highlight_color_8 : R.drawable.highlight_color_8_n;
			// A return of 0 means no drawable, and callers must check for it. A null argument
			// throws when the switch reads it.
			default:
				return 0;
		}
	}

	/**
	 * Each value shares a drawable with its SpanType counterpart: BackgroundBlue gets the same
	 * resource as COLOR_1, and so on up to Color8 and COLOR_8.
	 */
	public static int getColorDrawableByValue(BookSpanType color) {
		boolean dayMode = BiblePreferences.getInstance().isDayMode();
		switch (color) {
			case BackgroundBlue:
				return dayMode ? R.drawable.highlight_color_1 : R.drawable.highlight_color_1_n;
			case BackgroundYellow:
				return dayMode ? R.drawable.highlight_color_2 : R.drawable.highlight_color_2_n;
			case BackgroundPink:
				return dayMode ? R.drawable.highlight_color_3 : R.drawable.highlight_color_3_n;
			case BackgroundGreen:
				return dayMode ? R.drawable.highlight_color_4 : R.drawable.highlight_color_4_n;
			case Color5:
				return dayMode ? R.drawable.highlight_color_5 : R.drawable.highlight_color_5_n;
			case Color6:
				return dayMode ? R.drawable.highlight_color_6 : R.drawable.highlight_color_6_n;
			case Color7:
				return dayMode ? R.drawable.highlight_color_7 : R.drawable.highlight_color_7_n;
			case Color8:
				return dayMode ? R.drawable.highlight_color_8 : R.drawable.highlight_color_8_n;
			default:
				return 0;
		}
	}

	public static int getTextColorModeResId(int colorMode, boolean selected) {
		int textColorModeResId = 0;
		// This reads the separate night-mode flag, not the day-mode flag the drawable methods use.
		boolean nightMode = BiblePreferences.getInstance().isNightMode();

		// selected text always uses the shadow colors of the current mode
		switch (colorMode) {
			// Modes 0 and 1 fall through to the same colours.
			case 0:
			case 1:
				textColorModeResId = selected ? R.color.dark_light_text_shadow : R.color.dark_light_text;
				if (nightMode)
					textColorModeResId = selected ? R.color.menu_text_color_n_shadow : R.color.menu_text_color_n;
				break;
			case 2:
				// For example, mode 2 in night mode gives menu_text_color_n_shadow when selected.
				// When not selected it keeps red_light_text, the same as in day mode.
				textColorModeResId = selected ? R.color.dark_light_text_shadow : R.color.red_light_text;
				if (nightMode)
					textColorModeResId = selected ? R.color.menu_text_color_n_shadow : R.color.red_light_text;
				break;
			case 3:
				textColorModeResId = selected ? R.color.dark_light_text_shadow : R.color.green_light_text;
				if (nightMode)
					textColorModeResId = selected ? R.color.menu_text_color_n_shadow : R.color.green_light_text_n;
				break;
		}

		// Any mode outside 0 to 3 matches no case and returns 0.
		return textColorModeResId;
	}
}
