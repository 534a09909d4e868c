package king.james.bible.android.utils;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Applies the reading settings (text size, line spacing, font) to list rows.
 */
public abstract class SettingsTextUtil {

    public static void setupTextViewSettings(TextView textView) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize());
        textView.setLineSpacing(0, preferences.getSpacing());
        textView.setTypeface(preferences.getTypeface());
    }

    /**
     * The time is drawn at three quarters of the text size.
     */
    public static void prepareTimeTextView(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BiblePreferences.getInstance().getTextSize() * 0.75f);
    }

    public static void prepareTitleTextView(TextView textView) {
        textView.setTypeface(BiblePreferences.getInstance().getTypeface(), Typeface.BOLD);
    }

    /**
     * The row's text ready for Html.fromHtml: trimmed, with newlines as line breaks. Null gives "".
     */
    public static String prepareText(String text) {
        if (text == null) {
            return "";
        }
        return text.trim().replace("\r\n", "\n").replace("\n", "<br/>");
    }
}
