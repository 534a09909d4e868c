/*
 * id and title are fixed at construction and have no setters. Only the selected flag can change;
 * it starts false.
 */
package king.james.bible.android.model;

public class SelectChapter {

    private long id;
    private String title;
    private boolean selected;

    public SelectChapter(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
