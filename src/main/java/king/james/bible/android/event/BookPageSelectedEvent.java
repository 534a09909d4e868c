/*
 * Carries one int, the position of the page now selected.
 */
package king.james.bible.android.event;

public class BookPageSelectedEvent {

    private final int position;

    public BookPageSelectedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
