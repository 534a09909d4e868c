package king.james.bible.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import king.james.bible.android.model.BookUrl;

public class UrlUtilTest {

    @Test
    public void rangeAndSingleVerse() {
        BookUrl range = UrlUtil.converUrl("bible://Genesis/1/3-5");
        assertEquals("Genesis", range.getChapter());
        assertEquals("1", range.getChapterNum());
        assertArrayEquals(new String[]{"3", "5"}, range.getPositions());
        assertEquals("Genesis 1:3-5", range.getRword());
        BookUrl single = UrlUtil.converUrl("bible://Exodus/2/4");
        assertArrayEquals(new String[]{"4"}, single.getPositions());
        assertEquals("Exodus 2:4", single.getRword());
    }

    @Test
    public void otherFormsGiveNull() {
        assertNull(UrlUtil.converUrl(null));
        assertNull(UrlUtil.converUrl("activity-run://aah?"));
        assertNull(UrlUtil.converUrl("https://example.org/Genesis/1/3"));
        assertNull(UrlUtil.converUrl("bible://Genesis/one/3"));
        assertNull(UrlUtil.converUrl("bible://Genesis/1"));
    }
}
