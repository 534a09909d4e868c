package king.james.bible.android.model;

/**
 * A link to Bible verses: the book name (chapter), the chapter number, the verse numbers and the
 * words shown, e.g. "Genesis 1:3-5".
 */
public class BookUrl {

    private String chapter;
    private String chapterNum;
    private String[] positions;
    private String reference;

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String[] getPositions() {
        return positions;
    }

    public void setPositions(String[] positions) {
        this.positions = positions;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
