package king.james.bible.android.model;

/**
 * One stored mark on a paragraph (position) of a comment. Start and end are offsets in the
 * paragraph's plain text without icon placeholders; offsetPosition counts the placeholders shown
 * before it. A header bookmark has position -1.
 */
public class BookSpan {

    private long id;
    private long commentId;
    private int position;
    private long chapterId;
    private long chapterRootId;
    private long date;
    private int startPosition;
    private int endPosition;
    private int offsetPosition;
    private String text;
    private BookSpanType bookSpanType = BookSpanType.Empty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public long getChapterRootId() {
        return chapterRootId;
    }

    public void setChapterRootId(long chapterRootId) {
        this.chapterRootId = chapterRootId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public int getOffsetPosition() {
        return offsetPosition;
    }

    public void setOffsetPosition(int offsetPosition) {
        this.offsetPosition = offsetPosition;
    }

    public void upOffsetPosition() {
        offsetPosition++;
    }

    public int getStartOffsetPosition() {
        return startPosition + offsetPosition;
    }

    public int getEndOffsetPosition() {
        return endPosition + offsetPosition;
    }

    /**
     * Turns a range read off the shown text into stored offsets by taking out the placeholders
     * before it.
     */
    public void correctDownSpan() {
        startPosition -= offsetPosition;
        endPosition -= offsetPosition;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public BookSpanType getBookSpanType() {
        return bookSpanType;
    }

    public void setBookSpanType(BookSpanType bookSpanType) {
        this.bookSpanType = bookSpanType;
    }
}
