package king.james.bible.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Map;

import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Rows of the search hits: the chapter name with the comment title, and the start of the comment
 * as plain text. The cursor holds _id, chapter_id, position, title and text.
 */
public class SearchItemBookAdapter extends CursorAdapter {

    private static final int SNIPPET_LENGTH = 160;

    private Map mChapterNameMap;
    private boolean nightMode;

    private SearchItemBookAdapter(Context context, Map chapterNameMap, Cursor cursor) {
        super(context, cursor, 0);
        mChapterNameMap = chapterNameMap;
        nightMode = BiblePreferences.getInstance().isNightMode();
    }

    public static SearchItemBookAdapter create(Activity activity, Map chapterNameMap, Cursor cursor) {
        return new SearchItemBookAdapter(activity, chapterNameMap, cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(nightMode ? R.layout.search_item_book_n : R.layout.search_item_book, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long chapterId = cursor.getLong(cursor.getColumnIndexOrThrow("chapter_id"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));

        ((TextView) view.findViewById(R.id.search_item_title)).setText(getTitle(chapterId, title));
        ((TextView) view.findViewById(R.id.search_item_text)).setText(getSnippet(text));
    }

    // "Genesis 1" and "Verses 1-5" give "Genesis 1 Verses 1-5"; a chapter missing from the map
    // leaves the comment title alone.
    private String getTitle(long chapterId, String title) {
        Object chapterName = mChapterNameMap == null ? null : mChapterNameMap.get(chapterId);
        if (title == null) title = "";
        if (chapterName == null) return title;
        return title.isEmpty() ? chapterName.toString() : chapterName + " " + title;
    }

    /**
     * The text without markup, runs of white space made one space, cut after SNIPPET_LENGTH
     * characters with an ellipsis.
     */
    private static String getSnippet(String html) {
        if (html == null) return "";
        String plain = Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
        if (plain.length() <= SNIPPET_LENGTH) return plain;
        return plain.substring(0, SNIPPET_LENGTH).trim() + "\u2026";
    }
}
