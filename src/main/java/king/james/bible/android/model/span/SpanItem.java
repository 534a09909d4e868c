package king.james.bible.android.model.span;

/**
 * One row of a verse-bookmark list: the verse's place, its text and when it was marked.
 */
public class SpanItem {

    public long id;
    /**
     * Key into the chapter name maps of BibleDataBase.
     */
    public long chapterId;
    public int chapterNum;
    public int columnPosition;
    /**
     * Shown as the row's time; empty hides it.
     */
    public String date = "";
    public String text;
}
