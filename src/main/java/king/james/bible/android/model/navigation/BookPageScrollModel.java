/*
 * The target place and the delay are fixed at construction and have no setters. animShow and
 * scrollToNote start false and noteId starts 0, so a model built without the setters only scrolls
 * to the place after the delay.
 */
package king.james.bible.android.model.navigation;

/**
 * Where BookPageFragment.scrollToPosition goes, after what delay, and whether it flashes the
 * paragraph or opens a note there.
 */
public class BookPageScrollModel {

    private PositionReturn positionReturn;
    private boolean animShow;
    private boolean scrollToNote;
    /**
     * Stays 0 unless setNoteId is called. This class does not tie it to scrollToNote.
     */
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
}
