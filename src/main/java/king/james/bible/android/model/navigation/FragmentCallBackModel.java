package king.james.bible.android.model.navigation;

/**
 * A request to open a page: the root chapter, the chapter, the page and the paragraph, with how
 * to show it.
 */
public class FragmentCallBackModel {

    private long chapterId;
    private long cChapter;
    private int page;
    private int position;
    private boolean aminShow;
    private boolean scrollToNote;
    private long noteId;
    private int selStart;
    private String searchText;
    private boolean searchMatchCase;
    private boolean searchMatchWordsFull;

    public FragmentCallBackModel(long chapterId, long cChapter, int page, int position) {
        this.chapterId = chapterId;
        this.cChapter = cChapter;
        this.page = page;
        this.position = position;
    }

    public int getPage() {
        return page;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAminShow() {
        return aminShow;
    }

    public void setAminShow(boolean aminShow) {
        this.aminShow = aminShow;
    }

    public boolean isScrollToNote() {
        return scrollToNote;
    }

    public void setScrollToNote(boolean scrollToNote) {
        this.scrollToNote = scrollToNote;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setSelStart(int selStart) {
        this.selStart = selStart;
    }

    public void setSearchText(String searchText, boolean searchMatchCase, boolean searchMatchWordsFull) {
        this.searchText = searchText;
        this.searchMatchCase = searchMatchCase;
        this.searchMatchWordsFull = searchMatchWordsFull;
    }

    public String getSearchText() {
        return searchText;
    }

    public boolean isSearchMatchWordsFull() {
        return searchMatchWordsFull;
    }
}
