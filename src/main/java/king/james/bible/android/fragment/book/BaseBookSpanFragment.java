/*
 * Shows saved text spans as a filterable list of BookmarkBook rows that can be opened or deleted.
 * onCreateView inflates a day or night shell, embeds the subclass layout and starts a worker
 * thread in initRootActions. That thread reads the spans, loads each distinct comment once, then
 * builds and sorts the models before handing control to initRootActionsView on the UI thread.
 * Every list refresh goes through makeSearch, which filters mBookmarkBooks by title and passes the
 * result to initList to build a new adapter. Whether search was open is kept in the activity
 * intent extra "open_search" across pause and configuration changes.
 */
package king.james.bible.android.fragment.book;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import king.james.bible.android.adapter.recycler.OnItemSpanClickListener;
import king.james.bible.android.adapter.recycler.span.BookmarksBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.event.BookUpdatePageEvent;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.comparator.BookmarkBookComparator;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.builder.ParagraphBuilder;
import king.james.bible.android.utils.listener.ThreadListener;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

import org.greenrobot.eventbus.EventBus;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Subclasses supply the layout, toolbar title, delete label, item text and the span list; this
 * class owns loading, search, opening and deletion.
 */
public abstract class BaseBookSpanFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, OnItemSpanClickListener, DeleteHandler {

    protected RecyclerView recyclerView;
    protected LinearLayout noEntries;
    /**
     * Current filter text, where empty means no filter; it is reapplied after a delete and
     * restored into the search field after loading.
     */
    protected String mSearchText = "";

    protected BibleDataBase mBibleDataBase;
    protected BookmarksBookAdapter mAdapter;
    protected FragmentCallbackListener mFragmentCallBackListener;
    protected BiblePreferences mPreferences;
    /**
     * Built on the worker thread by initModelList; search, delete and postUpdateModels read it
     * later on the UI thread.
     */
    protected List<BookmarkBook> mBookmarkBooks;

    /**
     * Keyed by comment id and filled before any model is built, so getTitle and getParagraphList
     * can rely on it after loading.
     */
    private Map<Long, List<Paragraph>> mCommentMap;
    private Map<Long, String> mCommentTitleMap;

    private LinearLayout mSliderLinearLayout;
    private EditText mSearchEditText;

    /**
     * Set to true only when the slide-in animation ends; the shown code never resets it.
     */
    private boolean mOpenSearch = false;
    protected ViewGroup mContainerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = BiblePreferences.getInstance();
        mPreferences.restore();

        var view = inflater.inflate(mPreferences.isNightMode() ? R.layout.activity_bookspan_n : R.layout.activity_bookspan, null);

        // Hidden again in initRootActionsView once loading finishes, or on a configuration change.
        ProgressDialog.showProgressDialog(getActivity());

        initToolbar(view);
        mContainerView = (ViewGroup) inflater.inflate(getViewResId(), null);

        // The embedded layout's own shadow and action bar are dropped because the shell's toolbar
        // from initToolbar replaces them.
        var header = mContainerView.findViewById(R.id.toolbarShadow);
        if (header != null) header.setVisibility(View.GONE);

        var actionBar = mContainerView.findViewById(R.id.actionbar);
        if (actionBar != null) {
            actionBar.setVisibility(View.GONE);
            mContainerView.removeView(actionBar);
        }

        ((FrameLayout) view.findViewById(R.id.container)).addView(mContainerView);

        // mapViews must bind recyclerView and noEntries here, before the worker thread reaches
        // initList or postUpdateModels.
        mapViews(mContainerView);

        // Loading runs on a plain thread; initRootActions posts back to the UI thread itself.
        new Thread(this::initRootActions).start();

        PowerManagerService.getInstance().start();

        // Reopens the search slider when the saved state says it was open.
        if (getActivity() != null && getActivity().getIntent().getBooleanExtra("open_search", false))
            openSearch();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        ProgressDialog.hideProgressDialog();

        super.onConfigurationChanged(newConfig);

        // Saves the search state so a recreated fragment reopens the slider through the check in
        // onCreateView.
        if (getActivity() != null)
            getActivity().getIntent().putExtra("open_search", mOpenSearch);
    }

    /**
     * Hook: when true, onItemClick also passes the span id as the note id to scroll to.
     */
    protected boolean isScrollToNote() {
        return false;
    }

    protected abstract void mapViews(View view);

    protected abstract int getViewResId();

    protected abstract int getToolbarTitleResId();

    private void initToolbar(View view) {
        mSliderLinearLayout = view.findViewById(R.id.span_search_slider);
        mSearchEditText = view.findViewById(R.id.span_page_search_text);

        view.findViewById(R.id.span_page_back_btn).setOnClickListener(this);
        view.findViewById(R.id.span_page_search_btn).setOnClickListener(this);

        var titleTextView = (TextView) view.findViewById(R.id.actionbar_title_text);
        titleTextView.setText(getToolbarTitleResId());
    }

    @Override
    public void onPause() {
        if (getActivity() != null)
            getActivity().getIntent().putExtra("open_search", mOpenSearch);

        super.onPause();
    }

    /**
     * Runs off the UI thread. A HashSet collects the comment ids so each comment is read only
     * once: spans on comments 7, 7 and 9 give two database reads. The title map must be complete
     * before initModelList, because createModel calls getTitle. If the fragment has lost its
     * activity, the UI step is skipped.
     */
    protected void initRootActions() {
        mBibleDataBase = BibleDataBase.getInstance();

        List<BookSpan> list = getBookSpanList();

        mCommentTitleMap = new HashMap<>();
        mCommentMap = new HashMap<>();

        var comments = new HashSet<Long>();
        for (BookSpan bookSpan : list) {
            comments.add(bookSpan.getCommentId());
        }

        var arrayList = new ArrayList<Long>(comments);
        for (Long commentId : arrayList) {
            var comment = mBibleDataBase.readCommentById(commentId);
            mCommentTitleMap.put(commentId, comment.getTitle());
            mCommentMap.put(commentId, ParagraphBuilder.createModels(comment, 0L));
        }

        initModelList(list);

        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::initRootActionsView);
    }

    protected void initActions() {

    }

    /**
     * In book mode the title starts with the root chapter's toolbar title. A known comment title
     * is then appended after a space, unless it is "Intro." or null, in which case it replaces the
     * title. For example, "Genesis" with "1:3" gives "Genesis 1:3", while "Genesis" with "Intro."
     * gives "Intro.".
     */
    protected String getTitle(BookSpan bookSpan) {
        var title = "";
        if (mPreferences.isBook()) {
            var chapter = mBibleDataBase.readRootParentByChapterId(bookSpan.getChapterId());
            if (chapter != null) {
                title = chapter.getToolbarTitle();
            }
        }
        if (mCommentTitleMap.containsKey(bookSpan.getCommentId())) {
            var commentTitle = mCommentTitleMap.get(bookSpan.getCommentId());
            var suffix = "";
            if (commentTitle != null && !commentTitle.equals("Intro.")) suffix = " " + commentTitle;
            if (suffix.isEmpty()) title = commentTitle;
            title += suffix;
        }
        return title;
    }

    /**
     * Returns an empty list for an unknown comment id or before loading has filled the map.
     */
    protected List getParagraphList(long commentId) {
        if (mCommentMap != null && mCommentMap.containsKey(commentId))
            return mCommentMap.get(commentId);
        return new ArrayList<>();
    }

    /**
     * The empty-state view is updated right away on the calling thread. The adapter is built in
     * the background and attached on the UI thread. If construction throws, mAdapter keeps its
     * earlier value and that adapter is attached again.
     */
    protected void initList(List bookmarkBooks) {
        if (getActivity() == null || bookmarkBooks == null) return;

        noEntries.setVisibility(bookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        ThreadLauncher.runThread(getActivity(),
                new ThreadListener() {
                    @Override
                    public void runInBackground() {
                        if (getActivity() == null || getActivity().isFinishing()) return;

                        try {
                            mAdapter = new BookmarksBookAdapter(bookmarkBooks, BaseBookSpanFragment.this, BaseBookSpanFragment.this, getDeleteTextResId());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void runInUI() {
                        if (getActivity() == null || mAdapter == null) return;

                        recyclerView.setAdapter(mAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    protected abstract int getDeleteTextResId();

    /**
     * postUpdateModels does nothing on the first load because no adapter exists yet. makeSearch()
     * restores saved text and opens the slider. makeSearch(mSearchText) then always builds the
     * list, so the full list shows when the text is empty. The listeners are attached last, so the
     * setText in makeSearch() does not fire the watcher.
     */
    protected void initRootActionsView() {
        postUpdateModels();

        initActions();

        ProgressDialog.hideProgressDialog();

        makeSearch();
        makeSearch(mSearchText);

        mSearchEditText.setOnEditorActionListener(this);

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the filter on the full text, so the list updates as the user
                // types.
                mSearchText = s.toString();

                if (mSearchText.length() < 1) mSearchText = "";

                makeSearch(mSearchText);
            }
        });
    }

    /**
     * Models come out in BookmarkBookComparator order rather than in the order getBookSpanList
     * returned.
     */
    protected void initModelList(List<BookSpan> bookSpanList) {
        mBookmarkBooks = new ArrayList<>();
        for (BookSpan bookSpan : bookSpanList) mBookmarkBooks.add(createModel(bookSpan));

        sortModelList(mBookmarkBooks);
    }

    protected abstract String getText(BookSpan bookSpan);

    protected void sortModelList(List bookmarkBooks) {
        Collections.sort(bookmarkBooks, new BookmarkBookComparator());
    }

    /**
     * Title keeps the plain text, while titleView is what is displayed; search overwrites
     * titleView with bold markup and restores it from title.
     */
    protected BookmarkBook createModel(BookSpan bookSpan) {
        var model = new BookmarkBook();
        model.setBookSpan(bookSpan);
        model.setText(getText(bookSpan));

        var title = getTitle(bookSpan);
        model.setTitle(title);
        model.setTitleView(title);

        return model;
    }

    /**
     * The host activity must implement FragmentCallbackListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mFragmentCallBackListener = (FragmentCallbackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.span_page_back_btn:
                ScreenUtil.hideKeyboard(getActivity());

                if (getActivity() != null) getActivity().onBackPressed();
                break;
            case R.id.span_page_search_btn:
                openSearch();
                break;
        }
        // Runs after either button, and also after any other id the switch ignores.
        PowerManagerService.getInstance().start();
    }

    /**
     * Animates the slider's right margin from its current value to 5 over 500 ms, requesting a
     * layout on each frame. When the animation ends, the search is marked open and the field gets
     * focus and the keyboard. If the slider is already open, the animation runs from 5 to 5.
     */
    private void openSearch() {
        var valueAnimator = ValueAnimator.ofInt(((LinearLayout.LayoutParams) mSliderLinearLayout
                .getLayoutParams()).rightMargin,
                5);
        var lp = (LinearLayout.LayoutParams) mSliderLinearLayout.getLayoutParams();
        valueAnimator.addUpdateListener(animation -> {
            lp.rightMargin = (int) animation.getAnimatedValue();
            mSliderLinearLayout.requestLayout();
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mOpenSearch = true;
                if (mSearchEditText != null) {
                    mSearchEditText.requestFocus();
                    ScreenUtil.showKeyboard(mSearchEditText);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Only the IME search action is consumed; other actions return false so default handling
     * continues.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            makeSearch(mSearchEditText.getText().toString());
            handle = true;
        }
        return handle;
    }

    /**
     * Restores a non-empty saved term into the field with the cursor at its end, then filters on
     * it.
     */
    protected void makeSearch() {
        if (mSearchText != null && !mSearchText.isEmpty()) {
            openSearch();
            mSearchEditText.setText(mSearchText);
            mSearchEditText.setSelection(mSearchEditText.getText().length());
            makeSearch(mSearchText);
        }
    }

    /**
     * Hook for subclasses to search a different source list; the default is every loaded model.
     */
    protected List getSearchModels() {
        return mBookmarkBooks;
    }

    /**
     * Empty or null terms reset every titleView to its plain title and show all models. Otherwise
     * the match is a case-insensitive substring test on the title: "gen" matches "Genesis 1:3",
     * and that row's titleView gets the term wrapped in <b> tags. Matching models are changed in
     * place, not copied.
     */
    protected void makeSearch(String searchTerm) {
        List<BookmarkBook> sourceModels = getSearchModels();
        if (searchTerm == null || searchTerm.isEmpty()) {
            for (BookmarkBook bookmarkBook : sourceModels) {
                bookmarkBook.setTitleView(bookmarkBook.getTitle());
            }
            initList(sourceModels);
            return;
        }

        var searchModels = new ArrayList<BookmarkBook>();
        for (BookmarkBook bookmarkBook : sourceModels) {
            if (bookmarkBook.getTitle().toLowerCase().contains(searchTerm.toLowerCase())) {
                bookmarkBook.setTitleView(AppUtils.replaceOnBoldSearch(bookmarkBook.getTitle(), bookmarkBook.getTitle(), searchTerm,
                        "<b>" + searchTerm + "</b>"));
                searchModels.add(bookmarkBook);
            }
        }
        initList(searchModels);
    }

    /**
     * Adapter callback: in delete mode a tap reveals that row's delete control instead of opening
     * it.
     */
    public void onClick(int itemId, View view, boolean isDeleteModeEnable) {
        if (isDeleteModeEnable) {
            prepareItemViewForDelete(itemId, view);
        } else {
            onItemClick(view);
        }
    }

    private void prepareItemViewForDelete(final int itemId, final View itemView) {
        ((BookmarksBookRelativeLayout) itemView).showDeleteView();
        // The model is looked up by the adapter position, so itemId must index the adapter's
        // current list.
        mAdapter.getModel(itemId).setDeleteMode(true);

        PowerManagerService.getInstance().start();
    }

    /**
     * The span is removed from the database by its own id and its comment id, then from the
     * in-memory list. Delete mode is cleared on every model, and the current filter is reapplied,
     * which rebuilds the adapter. The posted BookUpdatePageEvent lets EventBus subscribers
     * refresh.
     */
    @Override
    public void onDelete(BookmarksBookRelativeLayout layout) {
        mBibleDataBase.deleteBookSpan(
                layout.getModel().getBookSpan().getId(),
                layout.getModel().getBookSpan().getCommentId());
        mBookmarkBooks.remove(layout.getModel());

        for (BookmarkBook bookmark : mBookmarkBooks)
            bookmark.setDeleteMode(false);

        makeSearch(mSearchText);
        EventBus.getDefault().post(new BookUpdatePageEvent());
    }

    /**
     * Builds the navigation target from the span: root chapter, chapter, the comment's position
     * from the database and the span position. The selection start is converted from the stored
     * value by subtracting one, so a stored 1 becomes 0. The screen is closed with back first,
     * then the result is delivered, and the listener is checked again because it may be gone after
     * the back press.
     */
    public void onItemClick(final View view) {
        if (mFragmentCallBackListener == null) return;

        PowerManagerService.getInstance().start();

        var bookmarksBook = ((BookmarksBookRelativeLayout) view).getModel();

        ScreenUtil.hideKeyboard(getActivity());

        int position = bookmarksBook.getBookSpan().getPosition();

        int commentPosition = mBibleDataBase.readCommentPosition(bookmarksBook.getBookSpan().getCommentId());
        long rootChapterId = bookmarksBook.getBookSpan().getChapterRootId();
        long chapterId = bookmarksBook.getBookSpan().getChapterId();
        int start = bookmarksBook.getBookSpan().getStartPosition() - 1;


        var fragmentCallBackModel = new FragmentCallBackModel(rootChapterId, chapterId, commentPosition, position);
        fragmentCallBackModel.setAnimShow(true);
        fragmentCallBackModel.setScrollToNote(isScrollToNote());

        if (fragmentCallBackModel.isScrollToNote())
            fragmentCallBackModel.setNoteId(bookmarksBook.getBookSpan().getId());

        fragmentCallBackModel.setSelStart(start);

        if (getActivity() != null) getActivity().onBackPressed();

        if (mFragmentCallBackListener == null) return;
        mFragmentCallBackListener.onFragmentResultOk(fragmentCallBackModel);
    }

    /**
     * Does nothing until an adapter exists. Otherwise it toggles between the empty view and the
     * list by model count and redraws the rows.
     */
    protected void postUpdateModels() {
        if (mAdapter == null) return;

        noEntries.setVisibility(mBookmarkBooks.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setVisibility(mBookmarkBooks.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called on the worker thread from initRootActions, so it must not touch views.
     */
    protected abstract List getBookSpanList();
}
