package king.james.bible.android.model.navigation;

/**
 * Where BookPageFragment.scrollToPosition goes, after what delay, and whether it flashes the
 * paragraph or opens a note there.
 */
public class BookPageScrollModel {

    private PositionReturn positionReturn;
    private boolean aminShow;
    private boolean scrollToNote;
    private long noteId;
    private long delay;

    public BookPageScrollModel(PositionReturn positionReturn, long delay) {
        this.positionReturn = positionReturn;
        this.delay = delay;
    }

    public PositionReturn getPositionReturn() {
        return positionReturn;
    }

    public long getDelay() {
        return delay;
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
}
