package king.james.bible.android.model;

import android.text.style.StyleSpan;

/**
 * The two text spans of a shown note: the style of its words and its icon.
 */
public class NoteSpan {

    private final StyleSpan styleSpan;
    private final CenterImageSpan imageSpan;

    public NoteSpan(StyleSpan styleSpan, CenterImageSpan imageSpan) {
        this.styleSpan = styleSpan;
        this.imageSpan = imageSpan;
    }
}
