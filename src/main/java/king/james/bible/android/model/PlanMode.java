package king.james.bible.android.model;

/**
 * A way of reading a plan, with the number of days it takes.
 */
public class PlanMode {

    private long id;
    private int dayCount;

    public PlanMode(long id, int dayCount) {
        this.id = id;
        this.dayCount = dayCount;
    }

    public long getId() {
        return id;
    }

    public int getDayCount() {
        return dayCount;
    }
}
