package king.james.bible.android.model.comparator;

import java.util.Comparator;

import king.james.bible.android.model.SpanItem;

/**
 * Order on the shown text: by the item's start, then by its end.
 */
public class SpanItemComparator implements Comparator<SpanItem> {

    @Override
    public int compare(SpanItem a, SpanItem b) {
        int result = Integer.compare(a.getPositionMin(), b.getPositionMin());
        return result != 0 ? result : Integer.compare(a.getPositionMax(), b.getPositionMax());
    }
}
