/*
 * Drives BookPageFragment inside the main activity with native graphics, so text layout and drawn
 * pixels are real. It checks filling on scroll, the scroll-lock timer thread, highlights,
 * underline, bookmarks, notes, copy, share, links and the header bookmark, all against the
 * database. open() saves the starting page and builds the activity, then loaded() waits in real
 * time for a resumed page whose progress bar is gone and keeps it in page. The view helpers all
 * read from that page, so loaded() must run again after every recreate.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.MarkerTextBookView;
import king.james.bible.android.view.PageScrollView;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFragmentTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final BibleDataBase db = BibleDataBase.getInstance();
    private ActivityController<MainFragmentActivity> controller;
    private BookPageFragment page;

    @After
    public void tearDown() {
        // Every test calls open first, so the controller is always set here.
        controller.pause().stop().destroy();
    }

    @Test
    public void pageShowsTitleAndParagraphsAndFillsMoreOnScroll() {
        open(0);
        assertEquals("Intro.", ((TextView) view(R.id.headerTextView)).getText().toString());
        assertTrue(text(0).getText().toString().startsWith("This first chapter"));
        assertTrue(text(1).getText().toString().startsWith("The reader"));
        assertEquals("", text(2).getText().toString());
        PageScrollView scroll = view(R.id.pageScrollView);
        // The scroll view accepts scrolling only after its timer unlocks it, so a scroll made
        // earlier could be ignored.
        waitUntil(scroll::isEnableScrolling);
        // Scrolling 30 px makes the page fill the third paragraph, which was empty at first.
        scroll.scrollTo(0, 30);
        idle();
        assertTrue(text(2).getText().toString().startsWith("Nothing here"));
    }

    @Test
    public void scrollLockTimerEndsWithItsPage() throws InterruptedException {
        // Threads alive before the page opens, so only the timers it starts are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open(0);
        page.lockScrollByEmptyPosition();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread Timer-N by default.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) timers.add(thread);
        }
        assertFalse(timers.isEmpty());
        // The old page is gone while its lock is pending.
        controller.recreate();
        // Each timer thread must end within 5 s of its page's activity being recreated; one still
        // alive fails the test.
        for (Thread timer : timers) {
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void colourIsStoredDrawnAndBackAfterRebuild() {
        open(0);
        // Selecting offsets 5..18 of the first paragraph and picking colour 2 stores one yellow
        // background highlight.
        act(5, 18, R.id.select_action_color_2);
        BookSpan colour = db.getAllHighlights().get(0);
        assertEquals(BookSpanType.BackgroundYellow, colour.getBookSpanType());
        // The expected colour is the top-left pixel of the colour 2 drawable.
        int yellow = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.highlight_color_2).getPixel(0, 0);
        // Offset 6 lies inside the 5..18 highlight, so its drawn pixel has the highlight colour.
        assertEquals(yellow, pixel(6));
        controller.recreate();
        // After recreate the page is built anew, and the highlight must be read back from the
        // database and drawn at the same offset.
        loaded();
        assertEquals(yellow, pixel(6));
    }

    @Test
    public void underlineBookmarkOffCopyAndShare() {
        open(0);
        act(19, 29, R.id.select_action_uline);
        // The underline on 19..29 survives colour 1 on 5..18, because the two ranges do not
        // overlap.
        act(5, 18, R.id.select_action_color_1);
        assertEquals(1, ((Spanned) text(0).getText()).getSpans(19, 29, UnderlineSpan.class).length);
        act(0, 4, R.id.select_action_bookmark);
        // Bookmarking 0..4 stores position 0 and puts one image span at 4..5 of the shown text.
        assertEquals(1, ((Spanned) text(0).getText()).getSpans(4, 5, ImageSpan.class).length);
        assertEquals(0, db.getAllBookmarks().get(0).getPosition());
        // Shown: "This. first chapter reads", the icon on the dot.
        act(0, 40, R.id.select_action_off);
        // Off over 0..40 removes both highlights but keeps the bookmark.
        assertEquals(0, db.getAllHighlights().size());
        assertEquals(1, db.getAllBookmarks().size());
        act(0, 25, R.id.select_action_copy);
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the 25 shown characters gives the 24 of the stored text, without the bookmark's
        // inserted mark.
        assertEquals("This first chapter reads", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        act(0, 25, R.id.select_action_share);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("first chapter"));
    }

    @Test
    public void noteIsAddedEditedDeletedAndEmptyOneRefused() {
        open(0);
        // Blank text is refused with a toast, and no note is stored.
        note("  ", R.id.add_note_done_btn);
        assertEquals(ctx.getString(R.string.note_toast_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getAllNotes().size());
        note("A calm start", R.id.add_note_done_btn);
        // The note icon is an image span at 18, the end of the noted range 5..18.
        assertEquals(1, ((Spanned) text(0).getText()).getSpans(18, 19, ImageSpan.class).length);
        // Rebuilt from the stored note, the icon takes the same place.
        controller.recreate();
        loaded();
        assertEquals(1, ((Spanned) text(0).getText()).getSpans(18, 19, ImageSpan.class).length);
        // The note dialog opens with the stored text, which is then replaced by Edited.
        assertEquals("A calm start", note("Edited", R.id.add_note_done_btn));
        assertEquals("Edited", db.getAllNotes().get(0).getText());
        note(null, R.id.add_note_delete_btn);
        assertEquals(0, db.getAllNotes().size());
    }

    @Test
    public void noteOnABookmarkAfterAnotherTakesTheBookmarksRange() {
        open(0);
        act(0, 4, R.id.select_action_bookmark);
        // Shown: "This. first. chapter", the second bookmark on "first".
        act(6, 11, R.id.select_action_bookmark);
        act(6, 11, R.id.select_action_note);
        answerNote("On first", R.id.add_note_done_btn);
        // The shown range of "first" is 6..11, but the note is stored at 5..10: the first
        // bookmark's inserted mark is not counted.
        assertEquals(5, db.getAllNotes().get(0).getStartPosition());
        assertEquals(10, db.getAllNotes().get(0).getEndPosition());
    }

    @Test
    public void noteOpenedFromTheNotesListIsTheOneEditedAndDeleted() {
        open(0);
        note("Mine", R.id.add_note_done_btn);
        // A highlight elsewhere adds a second stored span, while the notes list must still hold
        // only the note.
        act(30, 40, R.id.select_action_color_1);
        long id = db.getAllNotes().get(0).getId();
        // The note opened from the notes list is the same stored note, checked below by its id.
        listRow(R.id.menu_notes).performClick();
        assertEquals("Mine", answerNote("Edited", R.id.add_note_done_btn));
        assertEquals(1, db.getAllNotes().size());
        assertEquals("Edited", db.getBookSpan(id).getText());
        listRow(R.id.menu_notes).performClick();
        answerNote(null, R.id.add_note_delete_btn);
        assertEquals(0, db.getAllNotes().size());
        // Deleting from the list also removes the icon from the open page.
        assertEquals(0, ((Spanned) text(0).getText()).getSpans(0, text(0).length(), ImageSpan.class).length);
    }

    @Test
    public void tappedMarkAnswersAgainAfterItsAction() {
        open(0);
        act(5, 18, R.id.select_action_color_2);
        // The selection's action mode ends.
        text(0).getCustomSelectionActionModeCallback().onDestroyActionMode(null);
        // Offset 10 lies in the yellow 5..18 mark. Two tapped actions in a row must each reach the
        // dialog, and the second one adds a bookmark.
        tapMark(R.id.select_action_uline);
        tapMark(R.id.select_action_bookmark);
        assertEquals(1, db.getAllBookmarks().size());
    }

    @Test
    public void headerBookmarkToggles() {
        open(0);
        long commentId = db.readCommentByPosition(0).getId();
        ImageView button = view(R.id.btnBookmark);
        button.performClick();
        // getBookSpanRoot gives -1 when the page has no root bookmark.
        assertTrue(db.getBookSpanRoot(commentId) != -1);
        assertEquals(R.drawable.bookmarks_root_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(-1, db.getBookSpanRoot(commentId));
        // Removed in the Bookmarks list, it shows off on its page.
        button.performClick();
        View row = listRow(R.id.menu_bookmarks);
        // The row's delete button is shown by a long press; after it, the page's button shows off
        // without being pressed.
        row.performLongClick();
        row.findViewById(R.id.bookmark_book_item_delete).performClick();
        idle();
        assertEquals(R.drawable.bookmarks_root_off, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void linksOpenTheirVerses() {
        open(0);
        // Taps three characters into the word Genesis in the second paragraph, which opens a
        // dialog listing 3 verses.
        tap(1, text(1).getText().toString().indexOf("Genesis") + 3);
        assertEquals("Genesis 1:3-5", bookDialog(3).<TextView>findViewById(R.id.txtTitle).getText().toString());
        bookDialog(3).findViewById(R.id.btnOk).performClick();
        idle();
        ((ViewPager) controller.get().findViewById(R.id.main_pager)).setCurrentItem(1);
        loaded();
        ((ViewGroup) view(R.id.linksLinearLayout)).getChildAt(0).performClick();
        idle();
        assertEquals("Genesis 1:1-5", bookDialog(5).<TextView>findViewById(R.id.txtTitle).getText().toString());
    }

    private View bookDialog(int verses) {
        // The dialog is a child fragment of the page tagged BookDialog; its list count shows how
        // many verses it lists.
        View root = ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("BookDialog")).getView();
        assertEquals(verses, ((ListView) root.findViewById(R.id.dialogList)).getAdapter().getCount());
        return root;
    }

    private void open(int pageNumber) {
        BiblePreferences preferences = BiblePreferences.getInstance();
        preferences.init(ctx);
        preferences.setCurrentPageBook(pageNumber);
        preferences.save();
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        loaded();
    }

    /** Waits for the current page to show its first two paragraphs. */
    private void loaded() {
        // Cleared so a page from before a recreate is not used. The loop keeps the last resumed,
        // loaded fragment it meets.
        page = null;
        waitUntil(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f.isResumed() && f.getView() != null && f.getView().findViewById(R.id.pbList).getVisibility() == View.GONE) {
                    page = (BookPageFragment) f;
                }
            }
            return page != null;
        });
    }

    private <T extends View> T view(int id) {
        return page.getView().findViewById(id);
    }

    private MarkerTextBookView text(int paragraph) {
        // Each child of the page layout is a paragraph row holding its own text view.
        return ((ViewGroup) view(R.id.pageLinearLayout)).getChildAt(paragraph).findViewById(R.id.item_text);
    }

    /** Selects start..end of the first paragraph, then the menu button and the dialog's button. */
    private void act(int start, int end, int actionId) {
        MarkerTextBookView text = text(0);
        // Ends any action mode left from an earlier step before the new selection is set.
        text.getCustomSelectionActionModeCallback().onDestroyActionMode(null);
        // Focus is requested before the selection is set on the text.
        text.requestFocus();
        Selection.setSelection((Spannable) text.getText(), start, end);
        ((View) text.getParent()).findViewById(R.id.text_item_menu_button).performClick();
        idle();
        pick(actionId);
    }

    private void pick(int actionId) {
        ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("SelectActionDialog")).getView().findViewById(actionId).performClick();
        idle();
    }

    /** Taps the first paragraph's mark, then the menu button that it shows and the dialog's button. */
    private void tapMark(int actionId) {
        tap(0, 10);
        View button = ((View) text(0).getParent()).findViewById(R.id.text_item_menu_button);
        // The tap must bring back the menu button before it is clicked.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        pick(actionId);
    }

    /** Opens the list screen from the menu and gives its only row. */
    private View listRow(int menuId) {
        controller.get().findViewById(menuId).performClick();
        idle();
        BaseBookSpanFragment list = (BaseBookSpanFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.screen_container);
        // Waits until the list's adapter holds one row and that row has a bound view holder.
        waitUntil(() -> list.mAdapter != null && list.mAdapter.getItemCount() == 1 && list.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return list.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    /** Opens the note of "first chapter", types (unless null), presses buttonId; gives the old text. */
    private String note(String note, int buttonId) {
        act(5, 18, R.id.select_action_note);
        return answerNote(note, buttonId);
    }

    /** In the note dialog once it shows: types (unless null), presses buttonId; gives the old text. */
    private String answerNote(String note, int buttonId) {
        // The note dialog may appear after a later looper turn, so the test waits for its tag.
        waitUntil(() -> page.getChildFragmentManager().findFragmentByTag("AddANoteBookDialog") != null);
        View root = ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("AddANoteBookDialog")).getView();
        EditText edit = root.findViewById(R.id.add_a_note_edit);
        String before = edit.getText().toString();
        if (note != null) edit.setText(note);
        root.findViewById(buttonId).performClick();
        idle();
        return before;
    }

    private void tap(int paragraph, int offset) {
        MarkerTextBookView text = text(paragraph);
        Layout layout = text.getLayout();
        // Aims one pixel right of the character's left edge and two pixels above its line's
        // baseline, inside the glyph, in view coordinates after padding.
        float x = text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(offset)) - 2;
        // A down event and then an up event 50 ms later make a tap, not a long press.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private int pixel(int offset) {
        MarkerTextBookView text = text(0);
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        Layout layout = text.getLayout();
        int x = text.getTotalPaddingLeft() + (int) layout.getPrimaryHorizontal(offset) + 1;
        // Samples one pixel right of the character's start and one pixel below its line top, in a
        // bitmap of the whole text view.
        return bitmap.getPixel(x, text.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 1);
    }

    private void idle() {
        // Advances the main looper's clock by 100 ms, running the tasks posted with delays up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pages load on their own threads and unlock scrolling by a timer: this waits in real time. */
    private void waitUntil(java.util.function.BooleanSupplier condition) {
        // Fails after 10 s of real time; each round sleeps 20 ms for the other threads, then idles
        // the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            idle();
        }
    }
}
