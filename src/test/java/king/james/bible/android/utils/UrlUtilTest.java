package king.james.bible.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import king.james.bible.android.model.BookUrl;

public class UrlUtilTest {

    @Test
    public void rangeAndSingleVerse() {
        BookUrl range = UrlUtil.convertUrl("bible://Genesis/1/3-5");
        assertEquals("Genesis", range.getChapter());
        assertEquals("1", range.getChapterNum());
        // A dash range becomes two positions, start then end, while a single verse gives one.
        assertArrayEquals(new String[]{"3", "5"}, range.getPositions());
        assertEquals("Genesis 1:3-5", range.getReference());
        BookUrl single = UrlUtil.convertUrl("bible://Exodus/2/4");
        assertArrayEquals(new String[]{"4"}, single.getPositions());
        assertEquals("Exodus 2:4", single.getReference());
    }

    @Test
    public void otherFormsGiveNull() {
        assertNull(UrlUtil.convertUrl(null));
        assertNull(UrlUtil.convertUrl("activity-run://aah?"));
        assertNull(UrlUtil.convertUrl("https://example.org/Genesis/1/3"));
        // A non-numeric chapter or a missing verse segment makes the link unparseable, so null
        // comes back instead of a partial BookUrl.
        assertNull(UrlUtil.convertUrl("bible://Genesis/one/3"));
        assertNull(UrlUtil.convertUrl("bible://Genesis/1"));
    }
}
