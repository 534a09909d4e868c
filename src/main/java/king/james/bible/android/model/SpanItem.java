/*
 * Pairs a stored BookSpan with the Android span drawn for it and the character range it covers.
 * Each constructor fills exactly one of the underline, bookmark, note or background color fields
 * and leaves the rest null, so callers check the getter that matches the kind they built; only the
 * color constructor marks the item as a color span.
 */
package king.james.bible.android.model;

import android.text.style.UnderlineSpan;

public class SpanItem {

    private BookSpan bookSpan;
    /**
     * Range passed in at construction, kept apart from the BookSpan's own start and end that
     * getPositionSpanMin and getPositionSpanMax return.
     */
    private int positionMin;
    private int positionMax;
    private UnderlineSpan spanUnderline;
    private BookmarkSpan spanBookmark;
    private NoteSpan spanNote;
    private BookSpanType colorBackground;
    /**
     * Set only by the BookSpanType constructor.
     */
    private boolean colorSpan = false;

    public SpanItem(BookSpan mBookSpan, UnderlineSpan spanUnderline, int startPosition, int endPosition) {
        this.bookSpan = mBookSpan;
        this.positionMin = startPosition;
        this.positionMax = endPosition;
        this.spanUnderline = spanUnderline;
    }

    public SpanItem(BookSpan mBookSpan, BookmarkSpan spanBookmark, int startPosition, int endPosition) {
        this.bookSpan = mBookSpan;
        this.positionMin = startPosition;
        this.positionMax = endPosition;
        this.spanBookmark = spanBookmark;
    }

    public SpanItem(BookSpan mBookSpan, NoteSpan spanNote, int startPosition, int endPosition) {
        this.bookSpan = mBookSpan;
        this.positionMin = startPosition;
        this.positionMax = endPosition;
        this.spanNote = spanNote;
    }

    public SpanItem(BookSpan mBookSpan, BookSpanType colorBackground, int startPosition, int endPosition) {
        this.bookSpan = mBookSpan;
        this.positionMin = startPosition;
        this.positionMax = endPosition;
        colorSpan = true;
        this.colorBackground = colorBackground;
    }

    // Bookmark and note spans never count as color spans
    public boolean isColorSpan() {
        return colorSpan && !getBookSpan().getBookSpanType().equals(BookSpanType.Bookmark) && !getBookSpan().getBookSpanType().equals(BookSpanType.Note);
    }

    public int getPositionMin() {
        return positionMin;
    }

    public int getPositionMax() {
        return positionMax;
    }

    public int getPositionSpanMin() {
        // Read from the wrapped BookSpan rather than the stored range; this, getId and isColorSpan
        // all need a non-null bookSpan.
        return bookSpan.getStartPosition();
    }

    public int getPositionSpanMax() {
        return bookSpan.getEndPosition();
    }

    public UnderlineSpan getSpanUnderline() {
        return spanUnderline;
    }

    public BookSpanType getColorBackground() {
        return colorBackground;
    }

    public BookmarkSpan getSpanBookmark() {
        return spanBookmark;
    }

    public NoteSpan getSpanNote() {
        return spanNote;
    }

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    /**
     * The id is the wrapped BookSpan's, so several items built for one span share it.
     */
    public long getId() {
        return bookSpan.getId();
    }
}
