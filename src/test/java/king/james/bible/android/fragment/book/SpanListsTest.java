/*
 * Tests the highlights, notes and bookmarks list screens, which are BaseBookSpanFragment instances
 * opened from menu items. Each test writes marks straight into the database through mark, which
 * also records them so tearDown can delete them again. It then opens a list and checks its rows,
 * colour filters, search, deletion and the result handed to RecordingActivity on a tap. The test
 * registers itself on the default EventBus to count BookUpdatePageEvent posts. Adapters are built
 * in the background and installed on the UI thread, so every read goes through waitFor. waitFor
 * fails the test if its condition still doesn't hold after 5 seconds.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.BookUpdatePageEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class SpanListsTest {

    private final BibleDataBase db = BibleDataBase.getInstance();
    /**
     * Every mark created by mark, so tearDown can remove it from the shared database.
     */
    private final List<BookSpan> spans = new ArrayList<>();
    private RecordingActivity activity;
    /**
     * The number of BookUpdatePageEvent posts received since setUp.
     */
    private int updates;

    @Before
    public void setUp() {
        // The activity opens the preferences and the database of this test's application.
        activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // Registered so that onEvent counts page-update posts, and unregistered in tearDown so the
        // bus doesn't keep this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Each mark is deleted by its own id together with its comment id.
        for (BookSpan span : spans) db.deleteBookSpan(span.getId(), span.getCommentId());
    }

    @Subscribe
    public void onEvent(BookUpdatePageEvent event) {
        updates++;
    }

    @Test
    public void highlightsInReadingOrderAndColourButtonsFilter() {
        // Created out of order (page 1 position 1, page 7, then page 1 position 0) so that the
        // list must sort them by page and then position into a1, a2, b.
        long a2 = mark(1, 1, BookSpanType.BackgroundBlue);
        long b = mark(7, 0, BookSpanType.Color5);
        long a1 = mark(1, 0, BookSpanType.Underline);
        BaseBookSpanFragment screen = open(R.id.menu_highlights, 3);
        assertEquals(Arrays.asList(a1, a2, b), shown(screen));
        // The underline mark in the first row shows the underline indicator.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.bookmark_book_item_uline).getVisibility());

        screen.getView().findViewById(R.id.highlights_radio_color_5).performClick();
        // The colour-5 filter leaves only the Color5 mark b.
        waitFor(() -> screen.mAdapter.getItemCount() == 1);
        assertEquals(Arrays.asList(b), shown(screen));
        assertFalse(((RadioButton) screen.getView().findViewById(R.id.highlights_radio_all)).isChecked());
        screen.getView().findViewById(R.id.highlights_radio_all).performClick();
        waitFor(() -> screen.mAdapter.getItemCount() == 3);
        assertEquals(Arrays.asList(a1, a2, b), shown(screen));
    }

    /**
     * Ends the span exactly at the paragraph length. 153 - 147 = 6 characters gives "shape.", so
     * the last character must not be cut off.
     */
    @Test
    public void highlightToTheParagraphsEndKeepsItsLastCharacter() {
        mark(1, 0, BookSpanType.BackgroundBlue);
        // The paragraph "The opening line ... without shape." has 153 characters.
        spans.get(0).setStartPosition(147);
        spans.get(0).setEndPosition(153);
        db.updateBookSpan(spans.get(0));
        BaseBookSpanFragment screen = open(R.id.menu_highlights, 1);
        assertEquals("shape.", ((TextView) row(screen, 0).findViewById(R.id.bookmark_book_item_text)).getText().toString());
    }

    @Test
    public void searchKeepsTitlesHoldingTheWordInBold() {
        mark(1, 0, BookSpanType.BackgroundBlue);
        long exodus = mark(7, 0, BookSpanType.BackgroundYellow);
        BaseBookSpanFragment screen = open(R.id.menu_highlights, 2);
        EditText search = screen.getView().findViewById(R.id.span_page_search_text);
        search.setText("exodus");
        // The search is case-insensitive: "exodus" matches only the page-7 title "Exodus 1 Verses
        // 1-5".
        waitFor(() -> screen.mAdapter.getItemCount() == 1);
        assertEquals(Arrays.asList(exodus), shown(screen));
        CharSequence title = ((TextView) row(screen, 0).findViewById(R.id.bookmark_book_item_title)).getText();
        assertEquals("Exodus 1 Verses 1-5", title.toString());
        // The matched part of the title carries exactly one StyleSpan.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), StyleSpan.class).length);
        search.setText("");
        // Clearing the text brings both rows back.
        waitFor(() -> screen.mAdapter.getItemCount() == 2);
    }

    @Test
    public void longPressThenDeleteRemovesTheMark() {
        long keep = mark(1, 0, BookSpanType.BackgroundBlue);
        mark(7, 0, BookSpanType.BackgroundBlue);
        BaseBookSpanFragment screen = open(R.id.menu_highlights, 2);
        View row = row(screen, 1);
        longPress(row);
        // A long press must not count as a tap, so no result has been handed to the activity yet.
        assertNull(activity.result);
        View delete = row.findViewById(R.id.bookmark_book_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting the page-7 row removes it from both the list and the database.
        assertEquals(Arrays.asList(keep), shown(screen));
        assertEquals(keep, db.getAllHighlights().get(0).getId());
        assertEquals(1, db.getAllHighlights().size());
        // The deletion posts exactly one page-update event.
        assertEquals(1, updates);
    }

    @Test
    public void deleteWhileSearchingKeepsTheSearch() {
        mark(1, 0, BookSpanType.Note);
        long kept = mark(2, 0, BookSpanType.Note);
        mark(7, 0, BookSpanType.Note);
        BaseBookSpanFragment screen = open(R.id.menu_notes, 3);
        ((EditText) screen.getView().findViewById(R.id.span_page_search_text)).setText("genesis");
        // "genesis" matches the notes on pages 1 and 2 but not the one on page 7.
        waitFor(() -> screen.mAdapter.getItemCount() == 2);
        View row = row(screen, 0);
        row.performLongClick();
        row.findViewById(R.id.bookmark_book_item_delete).performClick();
        waitFor(() -> screen.mAdapter.getItemCount() == 1);
        // After deleting the page-1 note only the page-2 note shows, so the filter still applies
        // after the list refreshes.
        assertEquals(Arrays.asList(kept), shown(screen));
    }

    @Test
    public void tapClosesTheListAndOpensThePageAtTheParagraph() {
        mark(7, 2, BookSpanType.Color6);
        BaseBookSpanFragment screen = open(R.id.menu_highlights, 1);
        row(screen, 0).performClick();
        idleMainLooper();
        // The tap reports the mark's page and paragraph position, with no scroll to a note.
        assertEquals(7, activity.result.getPage());
        assertEquals(2, activity.result.getPosition());
        assertFalse(activity.result.isScrollToNote());
        // The list screen has also been removed from the container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void noteTapAsksToScrollToThatNote() {
        mark(1, 0, BookSpanType.Note);
        long note = mark(4, 1, BookSpanType.Note);
        BaseBookSpanFragment screen = open(R.id.menu_notes, 2);
        View row = row(screen, 1);
        // A note row shows the span text set by mark, which is "note " followed by the page.
        assertEquals("note 4", ((TextView) row.findViewById(R.id.bookmark_book_item_text)).getText().toString());
        row.performClick();
        assertEquals(4, activity.result.getPage());
        assertTrue(activity.result.isScrollToNote());
        // A note tap asks the page to scroll to that note and passes its id.
        assertEquals(note, activity.result.getNoteId());
    }

    @Test
    public void bookmarksListShowsHeaderAndParagraphBookmarks() {
        long paragraph = mark(2, 1, BookSpanType.Bookmark);
        // Position -1 marks a bookmark on the page header. It is listed before the paragraph
        // bookmark of the same page, and its row hides the text view.
        long header = mark(2, -1, BookSpanType.Bookmark);
        BaseBookSpanFragment screen = open(R.id.menu_bookmarks, 2);
        assertEquals(Arrays.asList(header, paragraph), shown(screen));
        assertEquals("Genesis 1 Verses 6-10", ((TextView) row(screen, 0).findViewById(R.id.bookmark_book_item_title)).getText().toString());
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.bookmark_book_item_text).getVisibility());
        assertTrue(((TextView) row(screen, 1).findViewById(R.id.bookmark_book_item_text)).getText().toString().startsWith("On the third day"));
    }

    /**
     * Creates a span on the comment at the given page, filling in the comment, chapter and root
     * chapter ids, the paragraph position, end position 12 and the text "note <page>". It stores
     * the id returned by createBookSpan on the span and records the span for cleanup.
     */
    private long mark(int page, int position, BookSpanType type) {
        Comment comment = db.readCommentByPosition(page);
        BookSpan span = new BookSpan();
        span.setCommentId(comment.getId());
        span.setChapterId(comment.getChapterId());
        span.setChapterRootId(db.readRootParentByChapterId(comment.getChapterId()).getId());
        span.setPosition(position);
        span.setEndPosition(12);
        span.setBookSpanType(type);
        span.setText("note " + page);
        span.setId(db.createBookSpan(span));
        spans.add(span);
        return span.getId();
    }

    private BaseBookSpanFragment open(int menuId, int rows) {
        activity.findViewById(menuId).performClick();
        idleMainLooper();
        BaseBookSpanFragment screen = (BaseBookSpanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
        // Waits until the background-built adapter exists and holds exactly the expected number of
        // rows.
        waitFor(() -> screen.mAdapter != null && screen.mAdapter.getItemCount() == rows);
        return screen;
    }

    private List<Long> shown(BaseBookSpanFragment screen) {
        List<Long> ids = new ArrayList<>();
        // The ids of the marks in adapter order.
        for (int i = 0; i < screen.mAdapter.getItemCount(); i++) ids.add(screen.mAdapter.getModel(i).getBookSpan().getId());
        return ids;
    }

    private View row(BaseBookSpanFragment screen, int position) {
        // The adapter is built in the background and installed on the UI thread later.
        waitFor(() -> screen.recyclerView.getAdapter() == screen.mAdapter && screen.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return screen.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A press held past the long-press time, then released. */
    public static void longPress(View view) {
        // Presses at (1,1) at time 0, then advances the looper clock 200 ms past the long-press
        // timeout so the long-click fires before the release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idleMainLooper();
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        // A do-while loop, so the looper is idled at least once even when the condition already
        // holds.
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            idleMainLooper();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue(done.getAsBoolean());
    }
}
