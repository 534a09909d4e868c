package king.james.bible.android.fragment.book;

import android.text.Html;
import android.view.View;

import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.Paragraph;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Lists bookmarks using the same base flow as notes and highlights.
 */
public class BookmarksBookFragment extends BaseBookSpanFragment {

    @Override
    protected int getViewResId() {
        if (mPreferences.isNightMode())
            return R.layout.activity_bookmarks_n;
        return R.layout.activity_bookmarks;
    }

    @Override
    protected void mapViews(View view) {
        recyclerView = view.findViewById(R.id.lv_bookmarks_result);
        noEntries = view.findViewById(R.id.no_entries_bookmarks);
    }

    @Override
    protected List getBookSpanList() {
        return mBibleDataBase.getAllBookmarks();
    }

    @Override
    protected String getText(BookSpan bookSpan) {
        // A header bookmark (position -1) marks the whole comment, whose title is already the
        // row's title, so it has no text. Others show their paragraph as plain text.
        List paragraphs = getParagraphList(bookSpan.getCommentId());
        if (bookSpan.getPosition() < 0 || bookSpan.getPosition() >= paragraphs.size())
            return "";
        return Html.fromHtml(((Paragraph) paragraphs.get(bookSpan.getPosition())).getText()).toString().trim();
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.span_list_delete_bookmark;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.span_list_bookmarks;
    }
}
