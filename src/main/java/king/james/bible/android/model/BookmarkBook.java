package king.james.bible.android.model;

/**
 * A row of the highlights, notes or bookmarks list. titleView is the title as shown, with the
 * search word in bold.
 */
public class BookmarkBook {

    private BookSpan bookSpan;
    private String text;
    private String title;
    private String titleView;
    private boolean deleteMode;

    public BookSpan getBookSpan() {
        return bookSpan;
    }

    public void setBookSpan(BookSpan bookSpan) {
        this.bookSpan = bookSpan;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleView() {
        return titleView;
    }

    public void setTitleView(String titleView) {
        this.titleView = titleView;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
