/*
 * Checks the shipped sample database through BibleDataBase. It has 12 commentary pages in reading
 * order, each knowing its root chapter and titles, and gives null past the end. Bible pages are
 * looked up by book and chapter, with 0 for an unknown book, and plan 1 has seven days with their
 * labels and page positions.
 */
package king.james.bible.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import king.james.bible.android.model.PlanMode;

@RunWith(RobolectricTestRunner.class)
public class BibleDataBaseTest {

    private Context ctx;
    private BibleDataBase db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = BibleDataBase.getInstance();
        db.init(ctx);
    }

    @Test
    public void pagesFollowReadingOrderAndKnowTheirChapter() {
        assertEquals(12, db.getCommentCount());
        assertEquals("Genesis", db.readRootParentByPosition(4).getTitle());
        assertEquals("Genesis 2", db.readRootParentByPosition(4).getToolbarTitle());
        assertEquals("Genesis 2 Verses 1-5", db.getTitleName(4, db.readCommentByPosition(4).getId()));
        // Positions run from 0 to 11, so 12 is one past the end and gives null.
        assertNull(db.readCommentByPosition(12));
    }

    @Test
    public void biblePagesAndPlanDays() {
        assertEquals(5, db.readTextsPosition("Exodus", "2"));
        // An unknown book falls back to position 0, not to an error value.
        assertEquals(0, db.readTextsPosition("Nowhere", "1"));
        assertEquals("Exodus 2", db.getBibleChapterTitle(5));

        PlanMode mode = db.getPlanMode(1);
        assertEquals(7, mode.getDayCount());
        assertEquals("Day 7: Exodus 3", db.getPlanDays(1, mode.getId()).get(6));
        // Day 7 is label index 6 and Bible page 6, the page after Exodus 2 at 5.
        assertEquals(6, db.readPlanDayPosition(1, mode.getId(), 7));
    }
}
