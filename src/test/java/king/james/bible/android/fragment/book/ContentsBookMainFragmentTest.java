/*
 * Drives the app's contents screen through the real activity and database, checking that it
 * navigates two levels deep and back. The single test opens the contents from the main button and
 * walks from books to chapters to comment titles by tapping cells. It steps back once with the
 * toolbar button and once with the system back. It then picks a title and expects the contents to
 * close and the main pager to show that comment's page. The helpers share the activity field and
 * find the current screen in the screen_container slot. After each action they idle the main
 * looper so queued fragment transactions and clicks have run before the next assertion.
 */
package king.james.bible.android.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.utils.BiblePreferences;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class ContentsBookMainFragmentTest {

    /**
     * Kept so that tearDown can drive the activity through the end of its lifecycle.
     */
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity activity;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void bookChapterAndTitleOpenTheCommentPage() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Both singletons are initialised with the test application before the activity is built,
        // and db is then queried directly to build the expected lists.
        BiblePreferences.getInstance().init(ctx);
        BibleDataBase db = BibleDataBase.getInstance();
        db.init(ctx);
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        activity = controller.get();

        // At level 1 back closes the contents.
        openContents();
        activity.onBackPressed();
        idle();
        assertNull(contents());

        // The list for id 0 is what the first level of cells is compared against.
        List<ChapterShortNameAndMode> books = db.getChaptersBookList(0L);
        // The last book is used, so every tap on the book level below uses books.size() - 1.
        ChapterShortNameAndMode book = books.get(books.size() - 1);
        List<ChapterShortNameAndMode> chapters = db.getChaptersBookList(book.getId());
        List<Comment> comments = db.getCommentList(chapters.get(0).getId());
        // The last comment of the first chapter is the title that is picked at the end.
        Comment comment = comments.get(comments.size() - 1);

        openContents();
        assertCells(books);
        tap(books.size() - 1);
        assertCells(chapters);
        // The toolbar back steps out to the books.
        contents().getView().findViewById(R.id.contents_page_back_btn).performClick();
        idle();
        assertCells(books);
        tap(books.size() - 1);
        // Tapping the first chapter swaps the RecyclerView for a GridView whose adapter holds
        // comment titles.
        tap(0);
        GridView grid = contents().getView().findViewById(R.id.gridview);
        assertEquals(comments.size(), grid.getAdapter().getCount());
        assertEquals(comment.getTitle(), grid.getAdapter().getItem(comments.size() - 1));
        // The system back steps out to the chapters.
        activity.onBackPressed();
        idle();
        assertCells(chapters);
        tap(0);

        grid = contents().getView().findViewById(R.id.gridview);
        // The view is null, and both position and id are the last index, matching the comment
        // chosen above.
        grid.performItemClick(null, comments.size() - 1, comments.size() - 1);
        idle();
        assertNull(contents());
        // The pager index must equal the comment's stored position, as read back from the
        // database.
        assertEquals(db.readCommentPosition(comment.getId()), ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
    }

    private void openContents() {
        activity.findViewById(R.id.main_contents_btn).performClick();
        idle();
        assertTrue(contents() instanceof ContentsBookMainFragment);
    }

    /**
     * Returns null once the contents have been closed, which the assertNull checks rely on.
     */
    private Fragment contents() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private RecyclerView grid() {
        return contents().getView().findViewById(R.id.contentsRecyclerView);
    }

    /**
     * Expects every cell to be laid out, since findViewHolderForAdapterPosition returns null for
     * positions without a bound holder.
     */
    private void assertCells(List<ChapterShortNameAndMode> items) {
        RecyclerView grid = grid();
        assertEquals(items.size(), grid.getAdapter().getItemCount());
        for (int i = 0; i < items.size(); i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(items.get(i).getShortName(), ((TextView) cell.findViewById(R.id.contents_item_text)).getText().toString());
        }
    }

    private void tap(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper so that clicks and fragment changes take effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
