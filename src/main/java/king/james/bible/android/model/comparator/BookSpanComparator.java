/*
 * Spans with the same start and the same end compare as equal, so a stable sort keeps them in
 * input order.
 */
package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.BookSpan;

/**
 * Text order: by start, then by end.
 */
public class BookSpanComparator implements Comparator<BookSpan> {

    @Override
    public int compare(BookSpan a, BookSpan b) {
        // With equal starts the end decides, so span 4–6 sorts before 4–9.
        int result = Integer.compare(a.getStartPosition(), b.getStartPosition());
        return result != 0 ? result : Integer.compare(a.getEndPosition(), b.getEndPosition());
    }
}
