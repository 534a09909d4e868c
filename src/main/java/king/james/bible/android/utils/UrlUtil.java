package king.james.bible.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import king.james.bible.android.model.BookUrl;

/**
 * Reads the Bible links of the comment text.
 */
public abstract class UrlUtil {

    private static final Pattern BIBLE_URL = Pattern.compile("^bible://([^/]+)/(\\d+)/(\\d+)(?:-(\\d+))?$");

    /**
     * "bible://Genesis/1/3-5" gives book Genesis, chapter 1, verses {"3", "5"} and the words
     * "Genesis 1:3-5"; "bible://Genesis/1/4" gives verses {"4"}. Any other form gives null.
     */
    public static BookUrl convertUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = BIBLE_URL.matcher(url.trim());
        if (!matcher.matches()) {
            return null;
        }
        BookUrl bookUrl = new BookUrl();
        bookUrl.setChapter(matcher.group(1));
        bookUrl.setChapterNum(matcher.group(2));
        String verses;
        if (matcher.group(4) == null) {
            bookUrl.setPositions(new String[]{matcher.group(3)});
            verses = matcher.group(3);
        } else {
            bookUrl.setPositions(new String[]{matcher.group(3), matcher.group(4)});
            verses = matcher.group(3) + "-" + matcher.group(4);
        }
        bookUrl.setReference(matcher.group(1) + " " + matcher.group(2) + ":" + verses);
        return bookUrl;
    }
}
