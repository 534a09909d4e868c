/*
 * Drives the main activity under Robolectric against the shipped database and shared preferences,
 * checking the opened book page, the menu, mode switches, settings, day/night, share, feedback,
 * the daily-reading dialog and back navigation. setUp initialises the BiblePreferences and
 * BibleDataBase singletons and registers the test on the default EventBus, so every
 * BookPageSelectedEvent position lands in selectedPages. Tests poll that list, or the shown text,
 * through waitFor, because pages load on other threads. Preferences are set and saved before
 * start() so the activity reads them when it is created, and tearDown unregisters the test and
 * winds down any started activity.
 */
package king.james.bible.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.UrlUtil;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Positions from every BookPageSelectedEvent posted while this test is registered; tests poll
     * it to know that a page was selected.
     */
    private final List<Integer> selectedPages = new ArrayList<>();
    private BiblePreferences preferences;
    private BibleDataBase db;
    /**
     * Set only by start(), so it stays null in a test that never starts the activity, which
     * tearDown checks.
     */
    private ActivityController<MainFragmentActivity> controller;

    @Before
    public void setUp() {
        // Both singletons are initialised before the activity is built, because it reads
        // preferences and the database while starting.
        preferences = BiblePreferences.getInstance();
        preferences.init(ctx);
        db = BibleDataBase.getInstance();
        db.init(ctx);
        // Registered before any activity starts, so no page-selection event posted during startup
        // is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Moves the activity through pause, stop and destroy, so it does not keep running into the
        // next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Subscribe
    public void onEvent(BookPageSelectedEvent event) {
        selectedPages.add(event.getPosition());
    }

    private MainFragmentActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist and are laid out when returned.
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        return controller.get();
    }

    /** Lets the pages' threads and the delayed posts run. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 20 ms real sleep plus 100 ms of looper time, which is about 2 s real
        // and 10 s of looper clock. It returns without failing when done never turns true, leaving
        // the failure to the assertions that follow.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void click(MainFragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the tasks the click posted, so the views are read after they have changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(MainFragmentActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The page view the pager shows. */
    private static View shownPage(MainFragmentActivity activity) {
        // A ViewPager keeps neighbouring pages as children too; the page on screen is the child
        // whose left edge equals the pager's horizontal scroll.
        ViewPager pager = activity.findViewById(R.id.main_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No child lines up, for example before layout.
        return null;
    }

    private static String shownHeader(MainFragmentActivity activity) {
        View page = shownPage(activity);
        // Gives an empty string when no page is shown yet, so waitFor conditions can call contains
        // on it without a null check.
        return page == null ? "" : ((TextView) page.findViewById(R.id.headerTextView)).getText().toString();
    }

    @Test
    public void startOpensTheSavedBookPageWithTheBookMenu() throws Exception {
        // Saved before start so the activity opens book page 2 instead of the first.
        preferences.setCurrentPageBook(2);
        preferences.save();
        MainFragmentActivity activity = start();
        String title = db.readCommentByPosition(2).getTitle();
        // Waits for both the selection event and the header text, since the page fills its header
        // on another thread after being selected.
        waitFor(() -> selectedPages.contains(2) && shownHeader(activity).contains(title));

        assertEquals(2, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(shownHeader(activity).contains(title));
        // In book mode the menu is titled Book, offers the Bible mode item, and hides Book mode
        // and daily reading.
        assertEquals(ctx.getString(R.string.book), ((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.bibleMode));
        assertEquals(View.GONE, visibility(activity, R.id.bookMode));
        assertEquals(View.GONE, visibility(activity, R.id.daily_reading));
    }

    @Test
    public void settingsChangeIsSavedAndRerendersTheOpenPage() throws Exception {
        MainFragmentActivity activity = start();
        waitFor(() -> selectedPages.contains(0));
        click(activity, R.id.menu_settings);
        assertEquals(View.GONE, visibility(activity, R.id.soundButtonRelativeLayout));

        SeekBar textSize = activity.findViewById(R.id.settings_text_size_seekbar);
        // Moving the seek bar to its maximum is expected to store the size at once; restore() is
        // called so the check reads the preferences back.
        textSize.setProgress(textSize.getMax());
        preferences.restore();
        assertEquals(ctx.getResources().getInteger(R.integer.max_font_size), preferences.getTextSize(), 0f);
        // The first paragraph found inside the pager. Its text size, in pixels, is expected to
        // become 40 once the open page rerenders with the largest font.
        TextView paragraph = activity.findViewById(R.id.main_pager).findViewById(R.id.item_text);
        waitFor(() -> paragraph.getTextSize() == 40f);
        assertEquals(40f, paragraph.getTextSize(), 0f);
    }

    @Test
    public void dayNightUsesTheNightLayouts() {
        MainFragmentActivity activity = start();
        // Day/night recreates the activity, and the controller then holds the new instance, so
        // recreated is a different object.
        click(activity, R.id.menu_day_night);

        MainFragmentActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertTrue(preferences.isNightMode());
        View root = recreated.findViewById(R.id.main_drawer_layout);
        // The recreated root uses the night background colour, showing that the night resources
        // were loaded.
        assertEquals(ctx.getColor(R.color.main_background_n), ((ColorDrawable) root.getBackground()).getColor());
    }

    @Test
    public void modeItemsSwitchTheMenuAndThePage() {
        MainFragmentActivity activity = start();
        // Bible mode hides the pager, shows the Bible page titled with chapter 0, shows daily
        // reading and titles the menu with the app name.
        click(activity, R.id.bibleMode);

        assertEquals(BiblePreferences.AppMode.BIBLE, preferences.getAppMode());
        assertEquals(ctx.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.menu_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.daily_reading));
        assertEquals(View.GONE, visibility(activity, R.id.bibleMode));
        assertEquals(View.GONE, visibility(activity, R.id.main_pager));
        assertEquals(db.getBibleChapterTitle(0), ((TextView) activity.findViewById(R.id.main_bible_title)).getText().toString());

        // Switching back to book mode brings back the pager and hides daily reading.
        click(activity, R.id.bookMode);
        assertEquals(BiblePreferences.AppMode.BOOK, preferences.getAppMode());
        assertEquals(View.GONE, visibility(activity, R.id.daily_reading));
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_pager));
    }

    @Test
    public void shareAndFeedbackStartTheirIntents() {
        MainFragmentActivity activity = start();
        click(activity, R.id.shareMenu);
        // getNextStartedActivity removes intents in the order they were started, so the second
        // call below sees the feedback intent.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ctx.getString(R.string.main_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        click(activity, R.id.menu_feedback);
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
    }

    @Test
    public void dailyReadingShowsThePlanDaysAndOpensTheChosenDay() throws Exception {
        // Started in Bible mode, where the daily reading item is visible.
        preferences.setAppMode(BiblePreferences.AppMode.BIBLE);
        preferences.save();
        MainFragmentActivity activity = start();
        click(activity, R.id.daily_reading);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.start_plan_day_picker);
        // The picker's labels are filled after the dialog shows, so the test waits until displayed
        // values exist.
        waitFor(() -> picker.getDisplayedValues() != null);
        PlanMode planMode = db.getPlanMode(1);
        // The picker shows plan 1's day labels for its mode, in the same order as the database
        // list.
        assertArrayEquals(db.getPlanDays(1, planMode.getId()).toArray(), picker.getDisplayedValues());

        // Picking index 2 and pressing done moves the Bible page to that day's stored position and
        // updates the Bible title to match.
        picker.setValue(2);
        dialog.findViewById(R.id.start_plan_done).performClick();
        int page = db.readPlanDayPosition(1, planMode.getId(), 2);
        assertEquals(page, preferences.getCurrentPageBible());
        assertEquals(db.getBibleChapterTitle(page), ((TextView) activity.findViewById(R.id.main_bible_title)).getText().toString());
    }

    @Test
    // A short screen, so the page is longer than the view and can scroll.
    @Config(qualifiers = "h200dp")
    public void readOpensTheBibleAndBackReturnsToTheSavedBookPage() throws Exception {
        preferences.setCurrentPageBook(1);
        preferences.save();
        MainFragmentActivity activity = start();
        waitFor(() -> selectedPages.contains(1));
        // Opens the verse dialog for a link to Exodus 2:4 from book page 1, with a PositionReturn
        // of (0, 0f).
        DialogUtil.showBookDialog(activity.getSupportFragmentManager(), UrlUtil.convertUrl("bible://Exodus/2/4"), new PositionReturn(0, 0f), 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Read switches to the Bible page at Exodus 2, and the Book mode item stays visible so the
        // user can go back.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRead).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, visibility(activity, R.id.main_bible_page));
        assertEquals(db.getBibleChapterTitle(db.readTextsPosition("Exodus", "2")), ((TextView) activity.findViewById(R.id.main_bible_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.bookMode));

        // Cleared so the wait below sees only the selection made by going back.
        selectedPages.clear();
        activity.onBackPressed();
        waitFor(() -> selectedPages.contains(1));
        assertEquals(BiblePreferences.AppMode.BOOK, preferences.getAppMode());
        // Going back clears the flag that asked for a return to book mode.
        assertFalse(preferences.isNeedToBackMode());
        assertEquals(View.VISIBLE, visibility(activity, R.id.main_pager));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        // The saved place (paragraph 0 scrolled past) is opened again.
        View scroll = shownPage(activity).findViewById(R.id.pageScrollView);
        // The scroll is restored after the page loads on its thread, so the test waits for it.
        waitFor(() -> scroll.getScrollY() > 0);
        assertTrue(scroll.getScrollY() > 0);
    }
}
