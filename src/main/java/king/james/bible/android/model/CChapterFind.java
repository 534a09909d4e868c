package king.james.bible.android.model;

/**
 * A chapter that a search can be limited to.
 */
public class CChapterFind {

    private long id;
    private String title;

    public CChapterFind(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
