/*
 * Shows one pager page of commentary as a vertical column of paragraph views inside a
 * PageScrollView, and fills paragraphs in lazily as the reader nears the end of the filled part.
 * On creation it registers on the EventBus and reads preferences and the page's Comment on a
 * background thread. Back on the UI thread it adds one holder per paragraph, with only the first
 * filled, and then installs the scroll listener. Scroll positions travel as a PositionReturn,
 * meaning a paragraph index plus a fraction, worked out from child heights. A Timer-based lock
 * freezes scrolling for a moment after layout changes, and bus events and dialog observables route
 * updates to the holders whose page and item positions match.
 */
package king.james.bible.android.fragment.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.BookPageSelectedEvent;
import king.james.bible.android.event.BookUpdatePageEvent;
import king.james.bible.android.event.CloseNoteDialogEvent;
import king.james.bible.android.event.DrawerOpenEvent;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.event.UpdatePageBySettingsChangeEvent;
import king.james.bible.android.holder.BookPageHeaderHolder;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.BookPageScrollModel;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.service.observable.NoteBookDialogListenerObservable;
import king.james.bible.android.service.observable.SelectActionDialogListenerObservable;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.utils.listener.ThreadListener;
import king.james.bible.android.view.PageScrollView;
import king.james.bible.android.view.animator.ScreenSlidePageBackgroundAnimator;
import king.james.bible.android.view.builder.BookParagraphBuilder;
import king.james.bible.android.view.builder.BookScrollBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class BookPageFragment extends Fragment implements SelectActionDialog.SelectActionDialogListener, AddANoteDialogListener {

    /**
     * Lets paragraph holders ask this page for its current PositionReturn and for how far the
     * scroll has moved into a given paragraph.
     */
    public interface ScrollHandler {
        PositionReturn getPositionReturn();

        float getOffsetCoefficient(int position);
    }

    /**
     * Holders keyed by paragraph index, from 0 to the list size minus one. The map is built once
     * in initList and stays null if no Comment was loaded.
     */
    private Map<Integer, ParagraphViewHolder> mParagraphViewHolders;
    private BiblePreferences preferences;
    /**
     * Index of this page in the pager. It picks which Comment getModel reads, and it filters bus
     * events and dialog callbacks meant for other pages.
     */
    private int mPagerPosition;
    private LinearLayout pageLinearLayout;
    private PageScrollView pageScrollView;
    private BibleDataBase bibleDB;
    private BookUrl bookUrl;
    /**
     * HTML anchor wrapping the verse reference. getModel sets it only when the comment title
     * contains "Verse", so otherwise it stays null.
     */
    private String linkText;
    /**
     * Set as a side effect of every successful getModel call.
     */
    private long rootChapterId;
    private ProgressBar pbList;
    private List<Paragraph> mParagraphList;
    private BookParagraphBuilder mBookParagraphBuilder;
    private BookPageHeaderHolder headerHolder;
    private String searchText = "";
    private boolean exactPhrase;
    private PageScrollView.OnScrollListener mOnScrollListener;
    private Comment mComment;
    /**
     * Number of leading paragraphs whose holders have been given their model. Holders at this
     * index and beyond are still empty placeholders, and loadNext keeps the value between 0 and
     * the list size.
     */
    private int mAddedParagraph = 0;
    private Timer mTimer;
    /**
     * Read and written both by the Timer thread and by startTimer, which resets it so each new
     * timer skips its immediate first run.
     */
    private boolean firstExecute = true;
    /**
     * True only while the pager reports this page as selected. Inactive pages are held at scrollY
     * 0 and keep loading paragraphs on every scroll event.
     */
    private boolean mActiveFragment = false;
    /**
     * Becomes true the first time an active page scrolls to exactly the header height, which is
     * then answered with a jump back to 0. It is cleared when another page is selected, so the
     * jump happens again when the reader returns.
     */
    private boolean mScrollHeader = false;

    public long getRootChapterId() {
        return rootChapterId;
    }

    /**
     * Handed to every holder in getItemView so holders can read positions without a reference to
     * the fragment.
     */
    private ScrollHandler mScrollHandler = new ScrollHandler() {
        @Override
        public PositionReturn getPositionReturn() {
            return getFirstVisibleItemPositionBook();
        }

        @Override
        public float getOffsetCoefficient(int first) {
            int paragraphHeight = 0;
            for (int p = 0; p < first; p++) {
                View childAt = pageLinearLayout.getChildAt(p);
                paragraphHeight += childAt.getHeight();
            }
            // Subtracts the heights of the children above first from scrollY, then divides by the
            // height of child first. Example: with heights 100 and 200, scrollY 150 and first 1,
            // the result is (150 - 100) / 200 = 0.25.
            return (float) (pageScrollView.getScrollY() - paragraphHeight) / pageLinearLayout.getChildAt(first).getHeight();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root's layout_ attributes in the XML are not
        // applied against the container.
        View view = inflater.inflate(R.layout.fragment_book_page, null);
        mapViews(view);
        // Registered before loading starts and unregistered in onDestroyView, so bus events reach
        // this page only while its view exists.
        EventBus.getDefault().register(this);
        initActions();
        return view;
    }

    private void showProgress() {
        pbList.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        pbList.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Cleared so that holders built for a recreated view start with no search text until
        // setSearchText is called again.
        searchText = "";
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void mapViews(View view) {
        pbList = view.findViewById(R.id.pbList);
        // The progress bar stays visible until the delayed runnable in setScrollListener hides it.
        showProgress();
        mBookParagraphBuilder = new BookParagraphBuilder(getActivity());
        pageLinearLayout = view.findViewById(R.id.pageLinearLayout);
        pageScrollView = view.findViewById(R.id.pageScrollView);
        RelativeLayout pageHeader = view.findViewById(R.id.pageHeader);
        headerHolder = new BookPageHeaderHolder(pageHeader, getChildFragmentManager());

    }

    private void initActions() {
        if (getActivity() == null) {
            return;
        }
        loadModels();
    }

    /**
     * The background part fills preferences, bibleDB and mComment, which initUI then uses on the
     * UI thread. The activity is checked again there because the fragment can be detached while
     * the thread runs.
     */
    private void loadModels() {
        ThreadLauncher.runThread(getActivity(), new ThreadListener() {
            @Override
            public void runInBackground() {
                preferences = BiblePreferences.getInstance();
                preferences.restore();
                bibleDB = BibleDataBase.getInstance();
                mComment = getModel();
            }

            @Override
            public void runInUI() {
                if (getActivity() == null) {
                    return;
                }
                initUI();
            }
        });
    }

    private void initUI() {
        // The night-mode flag is passed in inverted.
        BookScrollBuilder.prepareScrollView(pageScrollView, !preferences.isNightMode());
        initList();
        // Called only for its side effects on rootChapterId, bookUrl and linkText; its return
        // value is discarded.
        if (linkText == null) {
            getModel();
        }
        headerHolder.initHeader(mComment, rootChapterId);
        headerHolder.initLinkView(bookUrl, linkText, mPagerPosition);
        // Resetting to the top first means setScrollListener captures and later restores position
        // 0.
        pageScrollView.setScrollY(0);
        setScrollListener();
    }

    private void setScrollListener() {
        // Locks scrolling for 1300 ms and attaches the listener. After 500 ms it fills one more
        // paragraph, restores the captured offset and hides the progress bar. If initList returned
        // early, the listener is null and loadNext does nothing.
        final int scrollY = pageScrollView.getScrollY();
        lockScroll(1300);
        pageScrollView.setScrollListener(mOnScrollListener);
        pageScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                loadNext();
                pageScrollView.setScrollY(scrollY);
                hideProgress();
            }
        }, 500);
    }

    /**
     * Adds one child view per paragraph so the column has a fixed number of children. Only index 0
     * gets its model here, and the rest get null until loadNext fills them in order.
     */
    private void initList() {
        if (mComment == null) {
            return;
        }
        mParagraphList = ParagraphBuilder.createModels(mComment, rootChapterId);
        mParagraphViewHolders = new ArrayMap<>();
        for (int i = 0; i < mParagraphList.size(); i++) {
            if (i < 1) {
                pageLinearLayout.addView(getItemView(mParagraphList.get(i), i));
                mAddedParagraph++;
            } else {
                pageLinearLayout.addView(getItemView(null, i));
            }
        }

        mOnScrollListener = new PageScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(PageScrollView scrollView, int l, int t, int oldl, int oldt) {
                scrollChanged(scrollView, t);
            }

            // Only scroll changes drive loading; the end of a scroll is ignored.
            @Override
            public void onEndScroll(PageScrollView scrollView) {

            }
        };
    }

    /**
     * The checks run in order. First, a locked view snaps back to its lock position. Next, an
     * inactive page is pinned to the top and loads one paragraph. Then the first landing on the
     * header height jumps to 0. Otherwise, one more paragraph loads when the filled height is near
     * the scroll top.
     */
    private void scrollChanged(final PageScrollView scrollView, int top) {
        if (!scrollView.isEnableScrolling()) {
            scrollView.setScrollY(scrollView.getLockPositionY());
            return;
        }
        if (!mActiveFragment) {
            scrollView.setScrollY(0);
            loadNext();
            return;
        }

        if (!mScrollHeader && top == headerHolder.getHeight()) {
            mScrollHeader = true;
            scrollView.setScrollY(0);
            return;
        }

        int height = getTotalLoadHeight();
        // Example: with a filled height of 3000, top at 2700 and a default item height of 200, 300
        // is less than 400, so the next paragraph is filled.
        if (height - top < mBookParagraphBuilder.getItemDefHeight() * 2) {
            loadNext();
        }
    }

    /**
     * Adds up only the filled children; placeholders from mAddedParagraph onward are left out.
     */
    private int getTotalLoadHeight() {
        int height = 0;
        for (int i = 0; i < mAddedParagraph; i++) {
            height += pageLinearLayout.getChildAt(i).getHeight();
        }
        return height;
    }

    private void loadNext() {
        loadNext(1);
    }

    private void loadNext(int nextPage) {
        if (mParagraphList != null && mParagraphList.size() != mAddedParagraph) {
            // Example: with a list size of 10, mAddedParagraph 8 and nextPage 5, last is clamped
            // to 10, holders 8 and 9 are filled, and the counter becomes 10.
            int last = mAddedParagraph + nextPage;
            if (last > mParagraphList.size()) last = mParagraphList.size();
            for (int i = mAddedParagraph; i < last; i++) {
                ParagraphViewHolder holder = mParagraphViewHolders.get(i);
                holder.updateView(mParagraphList.get(i));
            }
            mAddedParagraph = last;
        }
    }

    /**
     * The holder takes the current searchText and exactPhrase when it is built, and is stored
     * under its paragraph index so later updates can find it.
     */
    private View getItemView(Paragraph paragraph, int position) {
        ParagraphViewHolder paragraphViewHolder = mBookParagraphBuilder.getParagraphItemHolder(paragraph, position, mPagerPosition, searchText, exactPhrase, getChildFragmentManager());
        paragraphViewHolder.setScrollHandler(mScrollHandler);
        mParagraphViewHolders.put(position, paragraphViewHolder);
        return paragraphViewHolder.itemView;
    }

    /**
     * Expects initList to have run. All paragraph models are rebuilt, but only the one at position
     * is replaced and redrawn.
     */
    public void updateFragment(int position) {
        mComment = getModel();
        if (mComment == null) {
            return;
        }
        List<Paragraph> modelList = ParagraphBuilder.createModels(mComment, rootChapterId);
        mParagraphList.set(position, modelList.get(position));
        ParagraphViewHolder paragraphItemHolder = mParagraphViewHolders.get(position);
        paragraphItemHolder.updateView(mParagraphList.get(position), "");
    }

    /**
     * Replaces the whole model list and redraws every holder by index. Each failure is swallowed
     * so one bad holder does not stop the rest, and holders past mAddedParagraph are filled
     * without advancing that counter.
     */
    public void updateFragment() {
        mComment = getModel();
        if (mComment == null) {
            return;
        }
        mParagraphList = ParagraphBuilder.createModels(mComment, rootChapterId);
        for (int i = 0; i < mParagraphViewHolders.size(); i++) {
            try {
                ParagraphViewHolder paragraphItemHolder = mParagraphViewHolders.get(i);
                paragraphItemHolder.updateView(mParagraphList.get(i), "");
            } catch (Exception ignored) {
            }
        }
    }

    public void setPagerPosition(int mPagerPosition) {
        this.mPagerPosition = mPagerPosition;
    }

    /**
     * Affects only holders built afterwards in getItemView, plus the search position lookups.
     */
    public void setSearchText(String text, boolean exactPhrase) {
        searchText = text;
        this.exactPhrase = exactPhrase;
    }

    public void setActiveFragment(boolean activeFragment) {
        mActiveFragment = activeFragment;
    }

    /**
     * Returns null if the comment or its root parent is missing, or if the root lookup throws.
     * Otherwise it sets rootChapterId, and for titles containing "Verse" it also sets bookUrl and
     * linkText.
     */
    private Comment getModel() {
        Comment comment = BibleDataBase.getInstance().readCommentByPosition(mPagerPosition);
        if (comment == null) {
            return null;
        }
        CChapter rootParent = null;
        try {
            rootParent = BibleDataBase.getInstance().readRootParentByPosition(mPagerPosition);
        } catch (Exception ignored) {
            return null;
        }
        if (rootParent == null) {
            return null;
        }
        rootChapterId = rootParent.getId();
        if (comment.getTitle().contains("Verse")) {
            bookUrl = new BookUrl();
            bookUrl.setChapter(rootParent.getTitle());
            // Example: a root titled "Book" with toolbar title "Book 2" gives chapter number "2".
            bookUrl.setChapterNum(rootParent.getToolbarTitle().replace(rootParent.getTitle(), "").replace(" ", ""));
            // Removes "Verse", the spaces, and then every lowercase "s". Example: "Verses 3-5"
            // becomes "s 3-5", then "s3-5", then "3-5", which gives positions ["3", "5"] and the
            // reference "Book 2:3-5".
            String replace = comment.getTitle().replace("Verse", "").replace(" ", "").replace("s", "");
            String[] spans = replace.replace("-", ",").split(",");
            bookUrl.setPositions(spans);
            String reference = rootParent.getToolbarTitle() + ":" + replace;
            bookUrl.setReference(reference);
            linkText = "<a href='activity-run://aah?'>" + reference + "</a><br/>";
        }
        return comment;
    }

    /**
     * Returns null once the view is destroyed, and (0, 0) on any exception. Scrolling is enabled
     * only for the measurement, then locked again for 300 ms.
     */
    public PositionReturn getFirstVisibleItemPositionBook() {
        if (pageScrollView == null) {
            return null;
        }
        try {
            pageScrollView.setEnableScrolling(true, pageScrollView.getScrollY());
            // Stays 0 if no child's running height reaches scrollY.
            int position = pageLinearLayout.getChildCount() < 1 ? -1 : 0;
            int offsetY = 0;
            for (int p = 0; p < pageLinearLayout.getChildCount(); p++) {
                View childAt = pageLinearLayout.getChildAt(p);
                offsetY += childAt.getHeight();
                if (offsetY >= pageScrollView.getScrollY()) {
                    // The returned index is the child before the one containing scrollY, so it is
                    // -1 when the first child contains it. offsetY becomes the total height above
                    // that containing child. Example: with heights 100, 200 and 300 and scrollY
                    // 250, the loop stops at child 1, giving position 0, offsetY 100, and an
                    // offset of 150 / 200 = 0.75.
                    position = p - 1;
                    offsetY -= pageLinearLayout.getChildAt(p).getHeight();
                    break;
                }
            }
            lockScroll();
            int positionOffsetPixels = pageScrollView.getScrollY() - offsetY;
            float positionOffset = 0;
            if (positionOffsetPixels > 0 && pageLinearLayout != null && pageLinearLayout.getChildAt(position + 1) != null) {
                positionOffset = (float) positionOffsetPixels / (float) pageLinearLayout.getChildAt(position + 1).getHeight();
            }
            return new PositionReturn(position, positionOffset);
        } catch (Exception e) {
            return new PositionReturn(0, 0);
        }
    }

    private void lockScroll() {
        lockScroll(300);
    }

    public void lockScrollByEmptyPosition() {
        lockScroll(1811);
    }

    /**
     * The Timer fires at delay 0 and then every period. Its second run, one period after the
     * start, cancels the timer and re-enables scrolling from the Timer thread. Starting a new
     * timer cancels the pending one, so the latest lock decides when scrolling returns.
     */
    public synchronized void startTimer(final long period) {
        stopTimer();
        firstExecute = true;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    stopTimer();
                    return;
                }
                // The first run fires immediately; scrolling is unlocked only after one full period.
                if (firstExecute) {
                    firstExecute = false;
                    return;
                }
                stopTimer();
                if (getActivity() == null) {
                    return;
                }
                if (pageScrollView != null) {
                    pageScrollView.setEnableScrolling(true, pageScrollView.getScrollY());
                }
            }
        }, 0, period);
    }

    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Cancels any pending timed unlock and enables scrolling at once at the current offset.
     */
    private void unlockScroll() {
        stopTimer();
        if (getActivity() == null) {
            return;
        }
        pageScrollView.setEnableScrolling(true, pageScrollView.getScrollY());
    }

    /**
     * Freezes scrolling at the current offset and schedules the unlock after time milliseconds.
     */
    private void lockScroll(int time) {
        if (getActivity() == null) {
            return;
        }
        pageScrollView.setEnableScrolling(false, pageScrollView.getScrollY());
        startTimer(time);
    }

    /**
     * The target is child position + 1, so that many paragraphs must already be filled. When they
     * are, scrolling is locked for 500 ms, and after 650 ms it is unlocked and scroll runs.
     * Otherwise the missing paragraphs are filled and the check is retried after 300 ms.
     */
    public void scrollToPosition(final BookPageScrollModel scrollModel) {
        if (getActivity() == null) {
            return;
        }
        PositionReturn positionReturn = scrollModel.getPositionReturn();
        final int position = positionReturn.getLastFullLoadPosition();
        // Example: with position 5 and mAddedParagraph 3, the check fails and loadNext(4) fills 3
        // to 6, which makes the count 7, so the retry passes.
        if (position + 2 <= mAddedParagraph) {
            lockScroll(500);
            pageScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockScroll();
                    scroll(scrollModel);
                }
            }, 650);

            return;
        }

        loadNext(position + 2 - mAddedParagraph);
        pageScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(scrollModel);
            }
        }, 300);
    }

    /**
     * Waits the model's delay and then applies the position, which is the reverse of
     * getFirstVisibleItemPositionBook.
     */
    private void scroll(final BookPageScrollModel scrollModel) {
        if (getActivity() == null || getActivity().isFinishing() || pageScrollView == null) {
            return;
        }
        final int position = scrollModel.getPositionReturn().getLastFullLoadPosition();
        final float offset = scrollModel.getPositionReturn().getOffsetCoefficient();
        pageScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                int scrollY = getScrollYByPosition(position, offset);
                pageScrollView.setScrollY(scrollY);
                hideProgress();
                if (scrollModel.isAnimShow()) {
                    // The highlighted child is position + 1, the paragraph that contains the
                    // target offset.
                    new ScreenSlidePageBackgroundAnimator(pageLinearLayout.getChildAt(position + 1)).start();
                }

                if (scrollModel.isScrollToNote()) {
                    // This lock has no timer, so it holds until something else re-enables
                    // scrolling, such as the timed lock started by CloseNoteDialogEvent.
                    pageScrollView.setEnableScrolling(false, scrollY);
                    ParagraphViewHolder paragraphViewHolder = mParagraphViewHolders.get(position + 1);
                    paragraphViewHolder.openNoteDialog(scrollModel.getNoteId(), mScrollHandler.getOffsetCoefficient(position + 1));
                }
            }
        }, scrollModel.getDelay());
    }

    /**
     * Adds the heights of children 0 through position, then the given fraction of child position +
     * 1. Example: with heights 100 and 200, position 0 and offset 0.75, the result is 100 + 150 =
     * 250. A missing next child adds nothing.
     */
    private int getScrollYByPosition(int position, float offset) {
        int paragraphHeight = 0;
        for (int p = 0; p <= position; p++) {
            View childAt = pageLinearLayout.getChildAt(p);
            paragraphHeight += childAt.getHeight();
        }
        int offsetHeight = 0;
        try {
            offsetHeight = (int) ((float) pageLinearLayout.getChildAt(position + 1).getHeight() * offset);
        } catch (Exception ignored) {
        }
        return paragraphHeight + offsetHeight;
    }

    /**
     * Releases the builder, the child views and the large Comment text before the base class runs,
     * then asks the VM to collect garbage.
     */
    @Override
    public void onDestroy() {
        mBookParagraphBuilder.destroy();
        pageLinearLayout.removeAllViews();
        pageLinearLayout = null;
        pageScrollView = null;
        if (mParagraphList != null) {
            mParagraphList.clear();
        }
        mParagraphList = null;
        if (mComment != null) {
            mComment.getBookSpanPositionMap().clear();
            mComment.setText(null);
            mComment = null;
        }
        super.onDestroy();
        System.gc();
    }

    public PositionReturn getPositionSearch() {
        // Passes the current column width so the builder can place the search match inside the
        // laid-out text.
        return mBookParagraphBuilder.getPositionSearch(mParagraphList, searchText, pageLinearLayout.getWidth(), exactPhrase, getChildFragmentManager());
    }

    /**
     * Measures inside paragraph position + 1, matching the PositionReturn convention. Any failure
     * leaves the fraction at 0.
     */
    public PositionReturn getPositionBookSpan(int position, int spanStart) {
        float searchOffsetCoefficient = 0;
        try {
            searchOffsetCoefficient = mBookParagraphBuilder.getSearchOffsetCoefficient(mParagraphList.get(position + 1).getText(), spanStart, pageLinearLayout.getWidth(), exactPhrase, getChildFragmentManager());
        } catch (Exception ignored) {
        }
        return new PositionReturn(position, searchOffsetCoefficient);
    }

    /**
     * Reloads every paragraph and then refreshes the header's bookmark state from the comment's
     * root span.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookUpdatePageEvent event) {
        updateFragment();
        if (mComment == null) {
            return;
        }
        headerHolder.setIdRoot(bibleDB.getBookSpanRoot(mComment.getId()));
        headerHolder.initBookmarkImage();
    }

    /**
     * Ignores updates for other pages, and locks scrolling for a second while the single paragraph
     * is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateHolderEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mPagerPosition != event.getPagePosition()) {
            return;
        }
        lockScroll(1000);
        updateFragment(event.getPosition());
    }

    /**
     * Opening the drawer clears any text selection in every holder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DrawerOpenEvent event) {
        hideTextSelection();
    }

    private void hideTextSelection() {
        if (getActivity() == null) {
            return;
        }
        if (mParagraphViewHolders == null || mParagraphViewHolders.isEmpty()) {
            return;
        }
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            holder.hideTextSelection();
        }
    }

    /**
     * Refreshes the header bookmark on every page. The selected page becomes active, and the other
     * pages become inactive with the header jump re-armed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookPageSelectedEvent event) {
        if (getActivity() == null) {
            return;
        }
        if (mComment == null) {
            return;
        }
        headerHolder.setIdRoot(bibleDB.getBookSpanRoot(mComment.getId()));
        headerHolder.initBookmarkImage();
        if (event.getPosition() == mPagerPosition) {
            mActiveFragment = true;
            // Moving to 1 and back to 0 guarantees a real change of position, so the scroll
            // listener runs even when the page is already at the top.
            pageScrollView.setScrollY(1);
            pageScrollView.setScrollY(0);
        } else {
            mActiveFragment = false;
            mScrollHeader = false;
        }
    }

    /**
     * A one-second timed lock, whose unlock also releases the timerless lock set in scroll when a
     * note dialog opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseNoteDialogEvent event) {
        lockScroll(1000);
    }

    /**
     * Redraws every holder and the header with the current settings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatePageBySettingsChangeEvent event) {
        if (mParagraphViewHolders == null) {
            return;
        }
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            holder.updateView();
        }
        if (headerHolder != null) {
            headerHolder.invalidate();
        }
    }

    /**
     * Subscribes to dialog callbacks only while resumed; select-action callbacks are keyed by
     * pager position. onPause removes both before the base call.
     */
    @Override
    public void onResume() {
        super.onResume();
        NoteBookDialogListenerObservable.getInstance().subscribe(this);
        SelectActionDialogListenerObservable.getInstance().subscribe(mPagerPosition, this);
    }

    @Override
    public void onPause() {
        NoteBookDialogListenerObservable.getInstance().remove(this);
        SelectActionDialogListenerObservable.getInstance().remove(mPagerPosition);
        super.onPause();
    }

    /**
     * Forwards the action only to holders whose page position equals dialogID and whose item
     * position matches the bookmark data.
     */
    @Override
    public void onActionSelected(int dialogID, SelectActionDialog.DialogActions actions, DialogDataBookmark data) {
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            if (holder.getPagePosition() == dialogID && data.getBookItemPosition() == holder.getItemPosition()) {
                holder.onActionSelected(dialogID, actions, data);
            }
        }
    }

    /**
     * Forwards the note only to holders with a matching item position, and only when the event is
     * for this page.
     */
    @Override
    public void addANote(long id, String data, float offsetCoefficient, int start, int end, int itemPosition, int pagePosition) {
        if (mPagerPosition != pagePosition) {
            return;
        }
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            if (itemPosition == holder.getItemPosition()) {
                holder.addANote(id, data, offsetCoefficient, start, end, itemPosition, pagePosition);
            }
        }
    }

    /**
     * Uses the same page and item filtering as addANote.
     */
    @Override
    public void delANote(long id, float offsetCoefficient, int itemPosition, int pagePosition) {
        if (mPagerPosition != pagePosition) {
            return;
        }
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            if (itemPosition == holder.getItemPosition()) {
                holder.delANote(id, offsetCoefficient, itemPosition, pagePosition);
            }
        }
    }

    /**
     * Forwards the dismissal to every holder.
     */
    @Override
    public void dismiss() {
        for (ParagraphViewHolder holder : mParagraphViewHolders.values()) {
            holder.dismiss();
        }
    }

}
