/*
 * A plain holder with a setter for each field; nothing here builds, checks or copies the two span
 * lists. Each list stays null until it is set, and the rule that bookmarks and notes also appear
 * in bookSpanListNoColor is kept by whoever fills them, not by this class.
 */
package king.james.bible.android.model;

import java.util.List;

/**
 * One paragraph of a comment with its marks: all of them in bookSpanList, the bookmarks and notes
 * also in bookSpanListNoColor.
 */
public class Paragraph {

    private String text;
    private int position;
    /**
     * The comment this paragraph belongs to, next to the two chapter ids, so a paragraph can be
     * placed without first loading its Comment.
     */
    private long commentId;
    private long chapterId;
    private long chapterRootId;
    /**
     * Both lists start null, so a caller must set them before iterating or test for null. The
     * setters store the list given, and later changes to that list show through the getters.
     */
    private List<BookSpan> bookSpanList;
    private List<BookSpan> bookSpanListNoColor;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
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

    public List<BookSpan> getBookSpanList() {
        return bookSpanList;
    }

    public void setBookSpanList(List<BookSpan> bookSpanList) {
        this.bookSpanList = bookSpanList;
    }

    public List<BookSpan> getBookSpanListNoColor() {
        return bookSpanListNoColor;
    }

    public void setBookSpanListNoColor(List<BookSpan> bookSpanListNoColor) {
        this.bookSpanListNoColor = bookSpanListNoColor;
    }
}
