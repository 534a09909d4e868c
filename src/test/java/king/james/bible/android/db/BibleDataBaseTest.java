package king.james.bible.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookUrl;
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
        assertEquals("Verses 1-5", db.readCommentByPosition(4).getTitle());
        assertEquals(4, db.readCommentPosition(db.readCommentByPosition(4).getId()));
        assertEquals("Genesis", db.readRootParentByPosition(4).getTitle());
        assertEquals("Genesis 2", db.readRootParentByPosition(4).getToolbarTitle());
        assertEquals("Genesis 2 Verses 1-5", db.getTitleName(4, db.readCommentByPosition(4).getId()));
        assertNull(db.readCommentByPosition(12));
    }

    @Test
    public void marksAreStoredUpdatedDeletedAndComeBackOnReopen() {
        assertEquals(-1, db.getBookSpanRoot(1));
        long root = db.createBookSpan(span(1, -1, BookSpanType.Bookmark, null));
        long note = db.createBookSpan(span(1, 2, BookSpanType.Note, "it''s mine/?"));
        assertEquals(root, db.getBookSpanRoot(1));
        BookSpan changed = span(1, 2, BookSpanType.Note, "new words");
        changed.setId(note);
        db.updateBookSpan(changed);

        db.init(ctx);
        assertEquals(root, db.getBookSpanRoot(1));
        assertEquals("new words", db.getBookSpan(note).getText());
        assertEquals(1, db.readCommentById(1).getBookSpanPositionMap().get(2).size());
        assertEquals(2, db.getAllBookmarks().size() + db.getAllNotes().size());

        db.deleteBookSpan(root, 1);
        db.deleteBookSpanByIds(Collections.singletonList(note));
        assertEquals(-1, db.getBookSpanRoot(1));
        assertNull(db.getBookSpan(note));
    }

    @Test
    public void searchMatchesPhraseOrWordsWithinChapters() {
        assertEquals(Arrays.asList(2L), db.searchComments("LIGHT APPEARS", true, null));
        assertEquals(0, db.searchComments("light basket", true, new HashSet()).size());
        assertEquals(0, db.searchComments("href", false, null).size());
        int all = db.searchComments("light basket", false, null).size();
        assertEquals(all, db.searchComments("light", false, null).size() + db.searchComments("basket", false, null).size());
        assertEquals(Arrays.asList(10L, 11L, 12L), db.searchComments("basket", false, new HashSet<>(Arrays.asList(6L))));
        Cursor cursor = db.getListItemSearch(Arrays.asList(11L));
        cursor.moveToFirst();
        assertEquals(6, cursor.getInt(cursor.getColumnIndexOrThrow("chapter_id")));
        assertEquals(10, cursor.getInt(cursor.getColumnIndexOrThrow("position")));
        cursor.close();
    }

    @Test
    public void bibleLinkGivesVerseRangeAndPage() {
        BookUrl url = new BookUrl();
        url.setChapter("Genesis");
        url.setChapterNum("1");
        url.setPositions(new String[]{"3", "5"});
        Cursor cursor = db.getText(url);
        assertEquals(3, cursor.getCount());
        cursor.moveToLast();
        assertEquals(5, cursor.getInt(cursor.getColumnIndexOrThrow("position")));
        cursor.close();
        assertEquals(5, db.readTextsPosition("Exodus", "2"));
        assertEquals(0, db.readTextsPosition("Nowhere", "1"));
        assertEquals("Exodus 2", db.getBibleChapterTitle(5));

        PlanMode mode = db.getPlanMode(1);
        assertEquals(7, mode.getDayCount());
        assertEquals("Day 7: Exodus 3", db.getPlanDays(1, mode.getId()).get(6));
        assertEquals(6, db.readPlanDayPosition(1, mode.getId(), 7));
    }

    private BookSpan span(long commentId, int position, BookSpanType type, String text) {
        BookSpan span = new BookSpan();
        span.setCommentId(commentId);
        span.setChapterId(3);
        span.setChapterRootId(3);
        span.setPosition(position);
        span.setEndPosition(4);
        span.setText(text);
        span.setBookSpanType(type);
        return span;
    }
}
