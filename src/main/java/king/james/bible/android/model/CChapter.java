package king.james.bible.android.model;

/**
 * A row of the contents tree: a book or one of its chapters. A chapter's title is
 * the Bible book it comments on, e.g. "Genesis", and its toolbar title adds the number,
 * "Genesis 1".
 */
public class CChapter {

    private long id;
    private String title;
    private String toolbarTitle;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }
}
