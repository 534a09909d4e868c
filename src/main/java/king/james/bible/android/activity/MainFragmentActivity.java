/*
 * Runs the app's one screen. onCreate starts the shared singletons, picks the day or night layout
 * from the stored flag, registers with EventBus and calls showMode, which shows either the pager
 * of book pages or the Bible chapter list. A book page is opened through openPage, then
 * onPageSelected or showPage, then whenPageLoaded, which polls until the page's comment is in
 * before it posts BookPageSelectedEvent and runs any scroll. The place on the book page is stored
 * on pause and on leaving BOOK mode, and openSavedPlace returns to it. A search result rebuilds
 * its page through searchPage and staleFragment so the page shows the marked words.
 */
package king.james.bible.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import king.james.bible.android.adapter.DialogFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.StartPlanDialog;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.fragment.book.BookmarksBookFragment;
import king.james.bible.android.fragment.book.ContentsBookMainFragment;
import king.james.bible.android.fragment.book.HighlightsBookFragment;
import king.james.bible.android.fragment.book.NotesBookFragment;
import king.james.bible.android.fragment.book.SearchBookFragment;
import king.james.bible.android.fragment.book.SettingsBookFragment;
import king.james.bible.android.holder.MenuAppModeHolder;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The start: the book pages in a pager or the Bible page, a toolbar, the drawer menu, and the
 * screens opened over them in screen_container.
 */
public class MainFragmentActivity extends AppCompatActivity implements FragmentCallbackListener, View.OnClickListener, StartPlanDialog.StartPlanListener {

    /**
     * One plan id serves both the plan lookup on the daily reading item and the day's Bible page
     * in onSelectStartDay.
     */
    private static final long PLAN_ID = 1;
    /**
     * Handed to every BookPageScrollModel built here, for the saved place as well as for search
     * and contents results.
     */
    private static final long SCROLL_DELAY = 300;
    /**
     * A page is checked this often, this many times, until its comment is loaded.
     */
    private static final long LOAD_CHECK_PERIOD = 100;
    /**
     * With the period above, a page gets about 100 × 100 ms = 10 s to load; after that
     * whenPageLoaded stops, and the event and scroll are dropped.
     */
    private static final int LOAD_CHECK_TRIES = 100;

    private BiblePreferences preferences;
    private BibleDataBase bibleDB;
    private DrawerLayout drawerLayout;
    private ViewPager pager;
    private PageAdapter pageAdapter;
    private View biblePage;
    private TextView bibleTitle;
    private DialogFragmentItemAdapter bibleAdapter;
    private TextView toolbarTitle;
    private View contentsButton;
    private View searchButton;
    private MenuAppModeHolder menuHolder;
    /**
     * Kept from the daily reading click, since onSelectStartDay needs its id once the dialog
     * answers.
     */
    private PlanMode planMode;
    /**
     * The scroll for the page that the next page change selects.
     */
    private Runnable pendingScroll;
    /**
     * The page built with the search words marked, and the old fragment of it to be replaced.
     */
    private int searchPage = -1;
    /**
     * Read by PageAdapter.getItem each time the page in searchPage is built.
     */
    private String searchText;
    private boolean searchExactPhrase;
    /**
     * Non-null only across the notifyDataSetChanged call in onFragmentResultOk; getItemPosition
     * compares against it to drop that one fragment.
     */
    private Object staleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragment state is not restored: the pages do not keep their pager position, so a
        // recreate (day/night) builds them anew.
        super.onCreate(null);
        // Each singleton is set up before the layout is chosen, since the layout reads the night
        // flag and initPager asks the database for the page count.
        ScreenUtil.getInstance().init(this);
        preferences = BiblePreferences.getInstance();
        preferences.init(this);
        bibleDB = BibleDataBase.getInstance();
        bibleDB.init(this);
        PowerManagerService.getInstance().init(this);
        setContentView(preferences.isNightMode() ? R.layout.activity_main_n : R.layout.activity_main);
        mapViews();
        menuHolder = new MenuAppModeHolder(this, this);
        menuHolder.prepareMenuMode();
        // Registered here and unregistered in onDestroy, so OpenBookBibleEvent reaches the
        // activity for its whole life, recreates included.
        EventBus.getDefault().register(this);
        // The adapter must be in place before showMode, which selects a page in it.
        initPager();
        showMode();
    }

    private void mapViews() {
        drawerLayout = findViewById(R.id.main_drawer_layout);
        pager = findViewById(R.id.main_pager);
        biblePage = findViewById(R.id.main_bible_page);
        bibleTitle = findViewById(R.id.main_bible_title);
        toolbarTitle = findViewById(R.id.main_toolbar_title);
        contentsButton = findViewById(R.id.main_contents_btn);
        searchButton = findViewById(R.id.main_search_btn);
        findViewById(R.id.main_menu_btn).setOnClickListener(this);
        contentsButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Starts with no cursor; showMode hands it the chapter's verses.
        bibleAdapter = new DialogFragmentItemAdapter(this, preferences.isNightMode() ? R.layout.text_item_layout_n : R.layout.text_item_layout, null, new int[]{R.id.item_text1}, 0);
        ((ListView) findViewById(R.id.main_bible_list)).setAdapter(bibleAdapter);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Posted on each opening of the drawer, by the menu button or by a swipe.
                EventBus.getDefault().post(new DrawerOpenEvent());
            }
        });
    }

    private void initPager() {
        pageAdapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is stored on every change, swipes included; the place inside it is
                // stored only by savePlace.
                preferences.setCurrentPageBook(position);
                preferences.save();
                // The scroll is taken and cleared at once, so a later swipe does not run a scroll
                // meant for a page opened from code.
                Runnable scroll = pendingScroll;
                pendingScroll = null;
                showPage(position, scroll);
            }
        });
    }

    /**
     * Shows the page of the current mode. BOOK opens the saved page at the saved place.
     */
    private void showMode() {
        boolean book = preferences.isBook();
        pager.setVisibility(book ? View.VISIBLE : View.GONE);
        biblePage.setVisibility(book ? View.GONE : View.VISIBLE);
        contentsButton.setVisibility(book ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(book ? View.VISIBLE : View.GONE);
        toolbarTitle.setText(book ? R.string.book : R.string.bible_to_bible);
        if (book) {
            openSavedPlace();
        } else {
            // The Bible page comes from preferences; a page past the end gives an empty title and
            // no verses.
            int page = preferences.getCurrentPageBible();
            bibleTitle.setText(bibleDB.getBibleChapterTitle(page));
            bibleAdapter.changeCursor(bibleDB.getBibleChapterTexts(page));
        }
    }

    private void openSavedPlace() {
        BookPageScrollModel scrollModel = null;
        // A negative item position means no place was stored, so the page opens at its top with no
        // scroll.
        if (preferences.getFirstVisibleItemPositionBook() >= 0) {
            scrollModel = new BookPageScrollModel(new PositionReturn(preferences.getFirstVisibleItemPositionBook(), preferences.getFirstVisibleLinePositionBook()), SCROLL_DELAY);
        }
        final BookPageScrollModel model = scrollModel;
        openPage(preferences.getCurrentPageBook(), model == null ? null : new Runnable() {
            @Override
            public void run() {
                // The fragment is looked up when the scroll runs, after showPage has checked that
                // it exists, since it may not be built yet when openSavedPlace is called.
                pageAdapter.getFragment(pager.getCurrentItem()).scrollToPosition(model);
            }
        });
    }

    /**
     * Stores the place on the current book page, to be opened again at the next start.
     */
    private void savePlace() {
        // Only the live fragment of the current page can report a place; with no fragment, or no
        // place from it, the place stored earlier is kept.
        BookPageFragment fragment = pageAdapter.getFragment(pager.getCurrentItem());
        PositionReturn place = fragment == null ? null : fragment.getFirstVisibleItemPositionBook();
        if (place == null) {
            return;
        }
        preferences.setFirstVisibleItemPositionBook(place.getLastFullLoadPosition());
        preferences.setFirstVisibleLinePositionBook(place.getOffsetCoefficient());
        preferences.save();
    }

    /**
     * Selects the page; the scroll runs once that page is loaded.
     */
    private void openPage(int page, Runnable scroll) {
        // Selecting the page already shown fires no page change, so the event and scroll are
        // started here instead.
        if (pager.getCurrentItem() == page) {
            showPage(page, scroll);
        } else {
            // The page change calls onPageSelected at once, which takes the scroll.
            pendingScroll = scroll;
            // false means no smooth scroll: the pager jumps straight to the page.
            pager.setCurrentItem(page, false);
        }
    }

    /**
     * A page ignores BookPageSelectedEvent until its comment is loaded, so the event (and then the
     * scroll) waits for that. The root chapter id is set with the comment, off the main thread;
     * the extra delay lets the page's own UI step run first.
     */
    private void showPage(final int page, final Runnable scroll) {
        whenPageLoaded(page, LOAD_CHECK_TRIES, new Runnable() {
            @Override
            public void run() {
                // During the wait the user may have swiped away, the fragment may have been
                // destroyed, or the activity may be closing; any of these drops the event and the
                // scroll.
                if (pager.getCurrentItem() != page || pageAdapter.getFragment(page) == null || isFinishing()) {
                    return;
                }
                EventBus.getDefault().post(new BookPageSelectedEvent(page));
                if (scroll != null) {
                    scroll.run();
                }
            }
        });
    }

    /**
     * Polls every LOAD_CHECK_PERIOD ms. A page counts as loaded when the adapter holds its
     * fragment, that fragment has a view and its root chapter id is non-zero. Each retry passes
     * tries - 1, and once tries reaches 0 with the page still not loaded, the action never runs.
     */
    private void whenPageLoaded(final int page, final int tries, final Runnable action) {
        BookPageFragment fragment = pageAdapter.getFragment(page);
        if (fragment != null && fragment.getView() != null && fragment.getRootChapterId() != 0) {
            pager.postDelayed(action, LOAD_CHECK_PERIOD);
        } else if (tries > 0) {
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    whenPageLoaded(page, tries - 1, action);
                }
            }, LOAD_CHECK_PERIOD);
        }
    }

    /**
     * Copies the result's animation flag, note-scroll flag and note id onto a scroll to the given
     * place, so a search hit and a plain result differ only in position.
     */
    private BookPageScrollModel createScrollModel(FragmentCallBackModel model, PositionReturn positionReturn) {
        BookPageScrollModel scrollModel = new BookPageScrollModel(positionReturn, SCROLL_DELAY);
        scrollModel.setAnimShow(model.isAnimShow());
        scrollModel.setScrollToNote(model.isScrollToNote());
        scrollModel.setNoteId(model.getNoteId());
        return scrollModel;
    }

    /**
     * Opens the page and scrolls to the paragraph (position - 1 is the one scrolled past), or with
     * search words to the first match.
     */
    @Override
    public void onFragmentResultOk(final FragmentCallBackModel model) {
        // A result can arrive while the Bible is shown; the pager is brought back in BOOK mode
        // before the result's page is opened below.
        if (!preferences.isBook()) {
            setAppMode(BiblePreferences.AppMode.BOOK);
        }
        final int page = model.getPage();
        // Worked: position 3 becomes item 2 with offset 0; position 0 becomes -1.
        final BookPageScrollModel scrollModel = createScrollModel(model, new PositionReturn(model.getPosition() - 1, 0));
        String text = model.getSearchText();
        if (text == null || text.isEmpty()) {
            openPage(page, new Runnable() {
                @Override
                public void run() {
                    // Looked up when the scroll runs, because the fragment may be created only
                    // after the page change.
                    pageAdapter.getFragment(page).scrollToPosition(scrollModel);
                }
            });
            return;
        }
        // The search words are given to a page before its view is built, so a page already built
        // is replaced.
        searchPage = page;
        searchText = text;
        searchExactPhrase = model.isSearchMatchWordsFull();
        // During notifyDataSetChanged, getItemPosition answers POSITION_NONE for this fragment
        // alone, so the pager destroys it and getItem builds a new one carrying the search text;
        // other pages keep their fragments.
        staleFragment = pageAdapter.getFragment(page);
        if (staleFragment != null) {
            pageAdapter.notifyDataSetChanged();
            // Cleared straight after, so later data changes do not drop the rebuilt page.
            staleFragment = null;
        }
        openPage(page, new Runnable() {
            @Override
            public void run() {
                BookPageFragment fragment = pageAdapter.getFragment(page);
                // The rebuilt page reports its first match; with none, the plain paragraph scroll
                // is used.
                PositionReturn found = fragment.getPositionSearch();
                fragment.scrollToPosition(found == null ? scrollModel : createScrollModel(model, found));
            }
        });
    }

    /**
     * Position -1 is the top of the page.
     */
    @Override
    public void onFragmentResultOk(long chapter, long subChapter, int page, int position, String searchText) {
        // With a null or empty searchText, this becomes a plain page-and-paragraph result.
        FragmentCallBackModel model = new FragmentCallBackModel(chapter, subChapter, page, position);
        model.setSearchText(searchText, false, false);
        onFragmentResultOk(model);
    }

    /**
     * Closes the contents screen (with its levels).
     */
    public void onContentSelect() {
        // Popping with a null name and the inclusive flag empties the whole back stack, so every
        // screen opened through showScreen closes, not only the top one.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showScreen(Fragment fragment) {
        // Each screen replaces the one in screen_container and goes on the back stack, so back
        // returns to the previous screen and finally to the pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_container, fragment).addToBackStack(null).commit();
    }

    private void setAppMode(BiblePreferences.AppMode appMode) {
        // The place is saved only when leaving BOOK, while the pager and its current fragment are
        // still up; setting BOOK again saves nothing.
        if (preferences.isBook() && appMode == BiblePreferences.AppMode.BIBLE) {
            savePlace();
        }
        preferences.setAppMode(appMode);
        if (appMode == BiblePreferences.AppMode.BOOK) {
            // Back from the Bible returns to the book only while this flag is set, so entering
            // BOOK clears it.
            preferences.setNeedToBackMode(false);
        }
        preferences.save();
        // The menu is redone before the page is shown, so both match the new mode.
        menuHolder.prepareMenuMode();
        showMode();
    }

    @Override
    public void onClick(View v) {
        // Every click closes the drawer first, so a drawer item's screen opens with the drawer
        // shut; the menu button then opens it again.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (v.getId()) {
            case R.id.main_menu_btn:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.main_contents_btn:
                showScreen(new ContentsBookMainFragment());
                break;
            case R.id.main_search_btn:
                showScreen(new SearchBookFragment());
                break;
            case R.id.menu_bookmarks:
                showScreen(new BookmarksBookFragment());
                break;
            case R.id.menu_notes:
                showScreen(new NotesBookFragment());
                break;
            case R.id.menu_highlights:
                showScreen(new HighlightsBookFragment());
                break;
            case R.id.menu_settings:
                showScreen(new SettingsBookFragment());
                break;
            case R.id.menu_day_night:
                // Saved before recreate, since onCreate reads the flag to choose the day or night
                // layouts.
                preferences.setNightMode(!preferences.isNightMode());
                preferences.save();
                recreate();
                break;
            case R.id.shareMenu:
                share();
                break;
            case R.id.menu_feedback:
                sendFeedback();
                break;
            case R.id.bibleMode:
                setAppMode(BiblePreferences.AppMode.BIBLE);
                break;
            case R.id.bookMode:
                setAppMode(BiblePreferences.AppMode.BOOK);
                break;
            case R.id.daily_reading:
                // The mode is read fresh on each click and kept in planMode for the dialog's
                // answer.
                planMode = bibleDB.getPlanMode(PLAN_ID);
                StartPlanDialog.show(this, this, PLAN_ID, planMode);
                break;
        }
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.main_share_text));
        startActivity(Intent.createChooser(intent, getString(R.string.main_share)));
    }

    private void sendFeedback() {
        // The address comes from resources as a Uri; ACTION_SENDTO offers only apps that handle
        // its scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.main_feedback_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No mail app: nothing to open.
        }
    }

    /**
     * The chosen start day's reading opens in the Bible.
     */
    @Override
    public void onSelectStartDay(int startDay) {
        // readPlanDayPosition gives 0, the first Bible page, when the day has no reading.
        preferences.setCurrentPageBible(bibleDB.readPlanDayPosition(PLAN_ID, planMode.getId(), startDay));
        preferences.save();
        showMode();
    }

    /**
     * Posted by BookDialog's Read after it set BIBLE mode and the Bible page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenBookBibleEvent event) {
        // The menu and page are redrawn from the mode and page BookDialog already stored; nothing
        // is saved here.
        menuHolder.prepareMenuMode();
        showMode();
    }

    /**
     * With the back flag set by BookDialog, back in BIBLE mode returns to the saved book place.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // The default back closes any open screen first; only with none open does back in BIBLE
        // mode return to the book, and only while the flag allows it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !preferences.isBook() && preferences.isNeedToBackMode()) {
            setAppMode(BiblePreferences.AppMode.BOOK);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Only BOOK mode has a place within a page to keep; the Bible page is stored when it is
        // chosen.
        if (preferences.isBook()) {
            savePlace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // changeCursor(null) closes the verse cursor the adapter holds.
        bibleAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * One BookPageFragment per comment; the page in searchPage is built with the search words.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        /**
         * Live fragments by position. FragmentStatePagerAdapter does not hand them out, so they
         * are recorded on instantiate and dropped on destroy, and getFragment gives null for a
         * page not currently built.
         */
        private final SparseArray<BookPageFragment> fragments = new SparseArray<>();
        private final int count;

        PageAdapter(FragmentManager fm) {
            // Only the selected page is resumed; the neighbours the pager builds stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            // The count is read once, when the adapter is made.
            count = bibleDB.getCommentCount();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            BookPageFragment fragment = new BookPageFragment();
            fragment.setPagerPosition(position);
            if (position == searchPage) {
                fragment.setSearchText(searchText, searchExactPhrase);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // super returns the fragment it already holds for the position, or one from getItem;
            // either way the map is updated.
            fragments.put(position, (BookPageFragment) fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every fragment but staleFragment stays, so notifyDataSetChanged rebuilds at most
            // that one page.
            return object == staleFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        BookPageFragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
