/*
 * Saves four spans on one paragraph of comment 1 in the BibleDataBase singleton, then checks that
 * ParagraphBuilder.createModels splits the comment into paragraphs and attaches the spans to the
 * matching one. The database must be initialised with the Robolectric application before any
 * insert or read.
 */
package king.james.bible.android.utils.builder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;

@RunWith(RobolectricTestRunner.class)
public class ParagraphBuilderTest {

    @Test
    public void splitsParagraphsAndSortsTheirSpans() {
        BibleDataBase db = BibleDataBase.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        // The types are saved in the order blue, note, underline, bookmark, so the later order
        // checks show how the builder arranges them.
        for (BookSpanType type : Arrays.asList(BookSpanType.BackgroundBlue, BookSpanType.Note, BookSpanType.Underline, BookSpanType.Bookmark)) {
            BookSpan span = new BookSpan();
            span.setCommentId(1);
            span.setChapterId(3);
            span.setPosition(1);
            span.setBookSpanType(type);
            db.createBookSpan(span);
        }
        Comment comment = db.readCommentById(1);
        List<Paragraph> list = ParagraphBuilder.createModels(comment, 3L);

        assertEquals(3, list.size());
        Paragraph second = list.get(1);
        assertEquals(1, second.getPosition());
        assertEquals(3, second.getChapterId());
        assertEquals(1, second.getCommentId());
        assertEquals(4, second.getBookSpanList().size());
        // Note and Bookmark come first in the non-colour list, in that order.
        assertEquals(BookSpanType.Note, second.getBookSpanListNoColor().get(0).getBookSpanType());
        assertEquals(BookSpanType.Bookmark, second.getBookSpanListNoColor().get(1).getBookSpanType());
        // Spans were saved only for position 1, so the first paragraph gets none.
        assertEquals(0, list.get(0).getBookSpanList().size());
        // The regex keeps only the anchor, so the link and its reference text are checked without
        // the rest of the paragraph.
        assertEquals("<a href=\"bible://Genesis/1/3-5\">Genesis 1:3-5</a>", second.getText().replaceAll(".*(<a.*</a>).*", "$1"));
    }
}
