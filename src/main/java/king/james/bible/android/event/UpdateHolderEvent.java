package king.james.bible.android.event;

/**
 * A paragraph's marks changed: the page, the paragraph and the scroll offset when it happened.
 */
public class UpdateHolderEvent {

    private final int pagePosition;
    private final int position;
    private final float offsetCoefficient;

    public UpdateHolderEvent(int pagePosition, int position, float offsetCoefficient) {
        this.pagePosition = pagePosition;
        this.position = position;
        this.offsetCoefficient = offsetCoefficient;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public int getPosition() {
        return position;
    }

    public float getOffsetCoefficient() {
        return offsetCoefficient;
    }
}
