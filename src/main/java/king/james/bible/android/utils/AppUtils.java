package king.james.bible.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {

    /**
     * Marks each case-insensitive match of search in text: the replacement (e.g. "<b>" + search +
     * "</b>") stands in for it, keeping the text's own letters where search is. When text has no
     * match but textN (the same words in their search-name form) has, the same ranges of text are
     * marked. Text comes back unchanged when neither matches.
     */
    public static String replaceOnBoldSearch(String text, String textN, String search, String replacement) {
        if (text == null || search == null || search.isEmpty()) {
            return text;
        }
        Pattern pattern = Pattern.compile(Pattern.quote(search), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            if (textN == null) {
                return text;
            }
            matcher = pattern.matcher(textN);
            if (!matcher.find()) {
                return text;
            }
        }
        int index = replacement.indexOf(search);
        StringBuilder result = new StringBuilder();
        int last = 0;
        do {
            if (matcher.end() > text.length()) {
                break;
            }
            result.append(text, last, matcher.start());
            if (index < 0) {
                result.append(replacement);
            } else {
                result.append(replacement, 0, index).append(text, matcher.start(), matcher.end())
                        .append(replacement.substring(index + search.length()));
            }
            last = matcher.end();
        } while (matcher.find());
        return result.append(text.substring(last)).toString();
    }

    /**
     * Opens the system page of this app's details (where its permissions are granted).
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
