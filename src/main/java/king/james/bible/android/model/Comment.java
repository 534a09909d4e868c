/*
 * A plain holder filled through setters. The mark map is the exception: it is created empty with
 * the object and has no setter, so callers add to it in place through its getter.
 */
package king.james.bible.android.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the book: a titled comment of HTML paragraphs, with its stored marks keyed by
 * paragraph position.
 */
public class Comment {

    private long id;
    private long chapterId;
    private String title;
    private String text;
    /**
     * getBookSpanPositionMap returns this same map rather than a copy, so entries put through the
     * getter stay on this Comment. A position with no marks has no key at all, and get on it
     * returns null, not an empty list.
     */
    private Map<Integer, List<BookSpan>> bookSpanPositionMap = new HashMap<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<Integer, List<BookSpan>> getBookSpanPositionMap() {
        return bookSpanPositionMap;
    }
}
