/*
 * Tests the book search screen against the real database, computing the expected hits on its own
 * from the comment texts. setUp opens the search screen from the main button on a
 * RecordingActivity, so the result model of a tapped hit can be read back. tearDown resets the two
 * persisted search preferences that the tests change. Searches finish asynchronously and show
 * their hits in a popup window. The helpers therefore poll with waitFor while idling the main
 * looper, and read the popup through Robolectric's record of the latest one. Hits are compared as
 * lists of comment ids in display order.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.Comment;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class SearchBookFragmentTest {

    /**
     * Its result field holds the model handed back when a hit is tapped.
     */
    private RecordingActivity activity;
    private SearchBookFragment screen;

    @Before
    public void setUp() {
        BiblePreferences.getInstance().init(RuntimeEnvironment.getApplication());
        BibleDataBase.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        activity.findViewById(R.id.main_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen = (SearchBookFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    @After
    public void tearDown() {
        // Saved back to off so that a later test starts in word mode with no select-all.
        BiblePreferences.getInstance().setBookExactPhrase(false);
        BiblePreferences.getInstance().setBookSearchSelectAll(false);
        BiblePreferences.getInstance().save();
    }

    @Test
    public void wordsOrPhraseListTheirCommentsAndAHitOpensItsPage() {
        // In word mode every comment holding either word is a hit.
        assertEquals(expected("first day", false), search("first day", false));
        List<Long> phrase = search("first day", true);
        assertEquals(expected("first day", true), phrase);
        // The phrase hits must be strictly fewer than the word hits, so the phrase switch has an
        // effect.
        assertTrue(phrase.size() < expected("first day", false).size());

        // A tap on the first hit must report the page of the first phrase hit, the search text,
        // and the full-word flag.
        hitsList().performItemClick(null, 0, 0);
        assertEquals(BibleDataBase.getInstance().readCommentPosition(phrase.get(0)), activity.result.getPage());
        assertEquals("first day", activity.result.getSearchText());
        assertTrue(activity.result.isSearchMatchWordsFull());
    }

    @Test
    public void chosenChaptersLimitTheHitsAndSelectAllIsRemembered() {
        DialogFragment dialog = openChapters();
        RecyclerView list = dialog.getDialog().findViewById(R.id.chapterList);
        // Ticks the row at position 0, then confirms with OK, which leaves select-all off.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        assertFalse(BiblePreferences.getInstance().isBookSearchSelectAll());

        BibleDataBase db = BibleDataBase.getInstance();
        List<Long> inChapter = new ArrayList<>(expected("first day", false));
        // Keeps only the expected hits whose comment belongs to the first entry of
        // getCChapterFindList(0), which is taken to be the row ticked above.
        inChapter.removeIf(id -> db.readCommentById(id).getChapterId() != db.getCChapterFindList(0).get(0).getId());
        assertEquals(inChapter, search("first day", false));
        assertTrue(inChapter.size() < expected("first day", false).size());
        // Closes the hits popup before the dialog is reopened.
        popup().dismiss();

        dialog = openChapters();
        dialog.getDialog().findViewById(R.id.selectAllCheckBox).performClick();
        int count = BibleDataBase.getInstance().getCChapterFindList(0).size();
        // With select-all on, the counter reads "n/n"; for 5 chapters it shows "5/5".
        assertEquals(count + "/" + count, ((TextView) dialog.getDialog().findViewById(R.id.selectCountTextView)).getText().toString());
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        assertTrue(BiblePreferences.getInstance().isBookSearchSelectAll());
        dialog = openChapters();
        // Reopening the dialog restores the checked box and the full count from the saved
        // preference.
        assertTrue(((CheckBox) dialog.getDialog().findViewById(R.id.selectAllCheckBox)).isChecked());
        assertEquals(count + "/" + count, ((TextView) dialog.getDialog().findViewById(R.id.selectCountTextView)).getText().toString());
    }

    @Test
    public void noHitGivesAMessageAndEmptyTextNothing() {
        // Whitespace-only text must start no search: no toast appears and the progress view stays
        // GONE.
        typeAndSearch("   ");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, screen.getView().findViewById(R.id.search_book_progress).getVisibility());

        // Only the titles hold it.
        typeAndSearch("intro");
        // The message comes only after the search finishes, so the test polls for the toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
        assertNull(popup());
    }

    private List<Long> search(String text, boolean exactPhrase) {
        // Dismissed first so that the waitFor below can't be satisfied by the popup from an
        // earlier search.
        if (popup() != null) popup().dismiss();
        ((CompoundButton) screen.getView().findViewById(R.id.search_book_exact_phrase)).setChecked(exactPhrase);
        // Setting the checkbox writes the preference at once.
        assertEquals(exactPhrase, BiblePreferences.getInstance().isBookExactPhrase());
        typeAndSearch(text);
        waitFor(() -> popup() != null && popup().isShowing());
        ListView listView = hitsList();
        List<Long> ids = new ArrayList<>();
        // The adapter's item ids are comment ids.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) ids.add(listView.getAdapter().getItemId(i));
        return ids;
    }

    private void typeAndSearch(String text) {
        ((EditText) screen.getView().findViewById(R.id.search_book_text)).setText(text);
        screen.getView().findViewById(R.id.search_book_search_btn).performClick();
    }

    /** The comments, in reading order, whose plain text holds the phrase (or any word of it). */
    private List<Long> expected(String text, boolean exactPhrase) {
        BibleDataBase db = BibleDataBase.getInstance();
        List<Long> ids = new ArrayList<>();
        // Reads comments by position from 0 up to getCommentCount() - 1, so the ids come out in
        // reading order.
        for (int page = 0; page < db.getCommentCount(); page++) {
            Comment comment = db.readCommentByPosition(page);
            // Drops the HTML markup, turns each run of whitespace into a single space and
            // lowercases the result, so that "First\n  Day" matches "first day".
            String plain = Html.fromHtml(comment.getText()).toString().replaceAll("\\s+", " ").toLowerCase();
            boolean hit = plain.contains(text);
            // In word mode any single word is enough: a text holding only "day" is a hit for
            // "first day". The check is a substring test, so "firstborn" also counts for "first".
            for (String word : text.split(" ")) hit |= !exactPhrase && plain.contains(word);
            if (hit) ids.add(comment.getId());
        }
        return ids;
    }

    private DialogFragment openChapters() {
        // Idles before the click so that earlier pending work has finished.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getView().findViewById(R.id.search_book_chapters_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chapter dialog is assumed to be the only child fragment of the screen.
        return (DialogFragment) screen.getChildFragmentManager().getFragments().get(0);
    }

    private PopupWindow popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup that is still showing counts, so a dismissed popup reads as none.
        return popup != null && popup.isShowing() ? popup : null;
    }

    private ListView hitsList() {
        return popup().getContentView().findViewById(R.id.lv_search_result);
    }

    private void waitFor(BooleanSupplier done) {
        // Polls for up to 5 seconds, sleeping 20 ms and idling the looper between checks. On
        // timeout or interrupt it returns without failing, leaving the caller's assertions to
        // fail.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
