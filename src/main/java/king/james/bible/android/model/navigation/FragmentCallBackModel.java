/*
 * The four place values are fixed by the constructor and have no setters. The show options, the
 * selection start and the search are each added after construction through setters, and any of
 * them left unset keeps its default: false, 0 or null.
 */
package king.james.bible.android.model.navigation;

/**
 * A request to open a page: the root chapter, the chapter, the page and the paragraph, with how
 * to show it.
 */
public class FragmentCallBackModel {

    private long rootChapterId;
    private long chapterId;
    private int page;
    private int position;
    private boolean animShow;
    private boolean scrollToNote;
    private long noteId;
    /**
     * Stays 0 unless setSelStart is called.
     */
    private int selStart;
    /**
     * null until setSearchText is called, so getSearchText returns null for a request made without
     * a search.
     */
    private String searchText;
    private boolean searchMatchCase;
    private boolean searchMatchWordsFull;

    public FragmentCallBackModel(long rootChapterId, long chapterId, int page, int position) {
        this.rootChapterId = rootChapterId;
        this.chapterId = chapterId;
        this.page = page;
        this.position = position;
    }

    public int getPage() {
        return page;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAnimShow() {
        return animShow;
    }

    public void setAnimShow(boolean animShow) {
        this.animShow = animShow;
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

    /**
     * The text and both match flags are set in one call, so all three always come from the same
     * search. Calling it again replaces all three.
     */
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
