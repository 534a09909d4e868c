/*
 * Checks how BookmarksItemAdapter binds a row. The title is the chapter name from the database
 * followed by chapter:column, and the part matching the search text is in bold. The time is hidden
 * but keeps its space when the date is empty, and the text loses only its leading and trailing
 * whitespace. A second test checks that a long press on a row calls the listener once, with delete
 * set to true.
 */
package king.james.bible.android.adapter.recycler.span;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter.BaseViewHolder;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.book.SpanListsTest;
import king.james.bible.android.model.span.SpanItem;
import king.james.bible.android.utils.BiblePreferences;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class BookmarksItemAdapterTest {

    /**
     * Builds an item at place 3:16 whose text has spaces at both ends and a line break inside, so
     * binding can be seen to trim only the ends.
     */
    private static SpanItem item(long chapterId, String date) {
        SpanItem item = new SpanItem();
        item.chapterId = chapterId;
        item.chapterNum = 3;
        item.columnPosition = 16;
        item.date = date;
        item.text = " For God so loved\nthe world ";
        return item;
    }

    @Test
    public void rowsShowChapterPlaceTimeAndSearchWordInBold() {
        BiblePreferences.getInstance().init(RuntimeEnvironment.getApplication());
        BibleDataBase.getInstance().init(RuntimeEnvironment.getApplication());
        Map<Long, String> names = BibleDataBase.getInstance().getChapterNameMap();
        // Takes the first chapter id in the map, so the expected name comes from the database
        // itself.
        long chapterId = names.keySet().iterator().next();
        String name = names.get(chapterId);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarksItemAdapter adapter = BookmarksItemAdapter.create(null);
        adapter.initWidth(activity);
        // Row 0 has a known chapter and a date; row 1 has an id with no chapter name and an empty
        // date.
        adapter.updateModels(new ArrayList(Arrays.asList(item(chapterId, "12.05.2024 10:30"), item(-7L, ""))));
        // The search text is the first two letters of the name in lower case, so the bold span at
        // 0..2 shows that matching ignores case.
        adapter.setSearchText(name.substring(0, 2).toLowerCase());
        FrameLayout parent = new FrameLayout(activity);

        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        TextView title = holder.itemView.findViewById(R.id.bookmark_item_title);
        TextView time = holder.itemView.findViewById(R.id.bookmark_item_time);
        assertEquals(name + " 3:16", title.getText().toString());
        // Bold covers the matched two letters at the start of the title.
        StyleSpan[] bold = ((Spanned) title.getText()).getSpans(0, 2, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("12.05.2024 10:30", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        TextView text = holder.itemView.findViewById(R.id.bookmark_item_text);
        assertEquals("For God so loved\nthe world", text.getText().toString());

        // An unknown chapter keeps the place only, and an empty date hides the time.
        adapter.onBindViewHolder(holder, 1);
        // With no chapter name, the title is the place alone, with no leading space.
        assertEquals("3:16", title.getText().toString());
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void longPressGivesOnlyTheDeleteCall() {
        BiblePreferences.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> calls = new ArrayList<>();
        // Records the delete flag of each call; the assertion demands exactly one call, with true.
        BookmarksItemAdapter adapter = BookmarksItemAdapter.create((position, view, delete) -> calls.add(delete));
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        // The row is attached to the activity's content view before the long press is sent.
        parent.addView(holder.itemView);
        SpanListsTest.longPress(holder.itemView);
        assertEquals(Arrays.asList(true), calls);
    }
}
