package king.james.bible.android.model.chapter;

/**
 * A contents cell: the row's id, its short name and its mode (0 for the book).
 */
public class ChapterShortNameAndMode {

    private long id;
    private String shortName;
    private int mode;

    public ChapterShortNameAndMode(long id, String shortName, int mode) {
        this.id = id;
        this.shortName = shortName;
        this.mode = mode;
    }

    public long getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public int getMode() {
        return mode;
    }
}
