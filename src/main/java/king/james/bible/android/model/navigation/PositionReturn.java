package king.james.bible.android.model.navigation;

/**
 * A place on a page: the paragraph before the first one shown (-1 for the top) and the share of
 * the next paragraph scrolled past.
 */
public class PositionReturn {

    private int lastFullLoadPosition;
    private float offsetCoefficient;

    public PositionReturn(int lastFullLoadPosition, float offsetCoefficient) {
        this.lastFullLoadPosition = lastFullLoadPosition;
        this.offsetCoefficient = offsetCoefficient;
    }

    public int getLastFullLoadPosition() {
        return lastFullLoadPosition;
    }

    public float getOffsetCoefficient() {
        return offsetCoefficient;
    }
}
