package king.james.bible.android.model;

/**
 * What the action dialog hands back with the chosen action: the paragraph and the scroll offset.
 */
public class DialogDataBookmark {

    private float pageSelStart;
    private int bookItemPosition;

    public DialogDataBookmark(float pageSelStart, int bookItemPosition) {
        this.pageSelStart = pageSelStart;
        this.bookItemPosition = bookItemPosition;
    }

    public float getPageSelStart() {
        return pageSelStart;
    }

    public int getBookItemPosition() {
        return bookItemPosition;
    }
}
