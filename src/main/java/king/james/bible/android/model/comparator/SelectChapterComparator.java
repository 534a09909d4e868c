/*
 * Ascending by id. Long.compare keeps the full long range, with no narrowing to int.
 */
package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SelectChapter;

/**
 * Chapters are numbered in reading order.
 */
public class SelectChapterComparator implements Comparator<SelectChapter> {

    @Override
    public int compare(SelectChapter a, SelectChapter b) {
        return Long.compare(a.getId(), b.getId());
    }
}
