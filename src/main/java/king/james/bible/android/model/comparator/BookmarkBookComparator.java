package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookmarkBook;

/**
 * Reading order: comments are numbered in reading order, then the paragraph, then the start.
 */
public class BookmarkBookComparator implements Comparator<BookmarkBook> {

    @Override
    public int compare(BookmarkBook a, BookmarkBook b) {
        BookSpan x = a.getBookSpan();
        BookSpan y = b.getBookSpan();
        int result = Long.compare(x.getCommentId(), y.getCommentId());
        if (result == 0) result = Integer.compare(x.getPosition(), y.getPosition());
        return result != 0 ? result : Integer.compare(x.getStartPosition(), y.getStartPosition());
    }
}
