/*
 * Searches the book's comments for a typed text in the background. The exact-phrase switch is
 * saved to BiblePreferences on each toggle, and the chapter set comes back from
 * SelectBookChaptersDialog through selectChapters. search copies both into the background task.
 * That task builds a chapter id to title map and runs BibleDataBase.searchComments. The results go
 * to showResult on the UI thread. mSearching is set in search and cleared when nothing is found,
 * when the screen is gone or when the result popup is dismissed.
 */
package king.james.bible.android.fragment.book;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.ChapterFindResultPopup;
import king.james.bible.android.dialog.SelectBookChaptersDialog;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.holder.SearchProgressHolder;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.service.observable.SelectBookChaptersDialogObservable;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.ThreadLauncher;
import king.james.bible.android.utils.listener.ThreadListener;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Search screen of the book: a text, the exact-phrase switch and the chapters to search in. The
 * search runs in the background behind a progress panel, and the hits open in
 * ChapterFindResultPopup, whose tap opens the page through the activity.
 */
public class SearchBookFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        SelectBookChaptersDialog.SelectBookChaptersListener {

    /**
     * Tag under which the chapter dialog is added to the child fragment manager.
     */
    private static final String DIALOG_TAG = "select_book_chapters";

    private EditText mSearchEditText;
    private CompoundButton mExactPhraseSwitch;
    private SearchProgressHolder mProgressHolder;
    private BiblePreferences mPreferences;

    /**
     * Chapters chosen in the dialog. Empty until the dialog's OK, and empty means all chapters.
     */
    private Set mChapterIds = new HashSet();

    /**
     * True from the start of a search until its hits are dismissed or nothing was found, so a
     * second search cannot start over the first.
     */
    private boolean mSearching = false;

    /**
     * Picks the night or day layout, wires the three buttons and the keyboard search action, and
     * starts with the switch showing the saved exact-phrase value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPreferences = BiblePreferences.getInstance();
        View view = inflater.inflate(mPreferences.isNightMode() ? R.layout.fragment_search_book_n : R.layout.fragment_search_book, container, false);

        view.findViewById(R.id.search_book_back_btn).setOnClickListener(this);
        view.findViewById(R.id.search_book_chapters_btn).setOnClickListener(this);
        view.findViewById(R.id.search_book_search_btn).setOnClickListener(this);

        mSearchEditText = view.findViewById(R.id.search_book_text);
        mSearchEditText.setOnEditorActionListener(this);

        mExactPhraseSwitch = view.findViewById(R.id.search_book_exact_phrase);
        mExactPhraseSwitch.setChecked(mPreferences.isBookExactPhrase());
        mExactPhraseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPreferences.setBookExactPhrase(isChecked);
            mPreferences.save();
        });

        // The panel starts hidden and covers the screen while a search runs.
        mProgressHolder = new SearchProgressHolder(view.findViewById(R.id.search_book_progress));
        mProgressHolder.hideProgress();

        PowerManagerService.getInstance().start();
        return view;
    }

    /**
     * The fragment is registered with SelectBookChaptersDialogObservable only while started.
     * onStop removes it before super.onStop, so each subscribe has one remove.
     */
    @Override
    public void onStart() {
        super.onStart();
        SelectBookChaptersDialogObservable.getInstance().subscribe(this);
    }

    @Override
    public void onStop() {
        SelectBookChaptersDialogObservable.getInstance().remove(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Every click, whichever button, ends by starting PowerManagerService again, as
        // onCreateView does.
        switch (view.getId()) {
            case R.id.search_book_back_btn:
                ScreenUtil.hideKeyboard(getActivity());
                if (getActivity() != null) getActivity().onBackPressed();
                break;
            case R.id.search_book_chapters_btn:
                openChaptersDialog();
                break;
            case R.id.search_book_search_btn:
                search();
                break;
        }
        PowerManagerService.getInstance().start();
    }

    /**
     * Consumes only the keyboard's search action; returning false for others leaves them to the
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            return true;
        }
        return false;
    }

    /**
     * Shown through the child fragment manager, so the dialog belongs to this fragment rather than
     * to the activity.
     */
    private void openChaptersDialog() {
        SelectBookChaptersDialog dialog = new SelectBookChaptersDialog();
        dialog.setMode(0);
        dialog.show(getChildFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void selectChapters(Set set) {
        // The set is copied so later changes to the caller's set do not reach this fragment; null
        // becomes the empty set, which searches all chapters.
        mChapterIds = set == null ? new HashSet() : new HashSet(set);
    }

    /**
     * Cancel keeps the chapters chosen before.
     */
    @Override
    public void cancelSelect() {
    }

    /**
     * Does nothing for blank text, while another search runs or when detached. Otherwise it hides
     * the keyboard, shows the progress panel with the text in its message and starts the
     * background task.
     */
    private void search() {
        final String text = mSearchEditText.getText().toString().trim();
        if (text.isEmpty() || mSearching || getActivity() == null) return;

        mSearching = true;
        final boolean exactPhrase = mExactPhraseSwitch.isChecked();
        // Copied so a chapter choice made while the search runs cannot change the set the
        // background thread reads.
        final Set chapterIds = new HashSet(mChapterIds);

        ScreenUtil.hideKeyboard(getActivity());
        mProgressHolder.updateMessage(getString(R.string.search_book_searching, text));
        mProgressHolder.showProgress();

        final Map chapterNameMap = new HashMap();
        // One-slot array so the background method can hand its result list to runInUI, since an
        // anonymous class can only capture final locals.
        final List[] ids = new List[1];
        ThreadLauncher.runThread(getActivity(), new ThreadListener() {
            @Override
            public void runInBackground() {
                BibleDataBase dataBase = BibleDataBase.getInstance();
                // Maps each chapter id of getCChapterFindList(0) to its title; the popup receives
                // this map with the hits.
                for (CChapterFind chapterFind : dataBase.getCChapterFindList(0))
                    chapterNameMap.put(chapterFind.getId(), chapterFind.getTitle());
                ids[0] = dataBase.searchComments(text, exactPhrase, chapterIds);
            }

            @Override
            public void runInUI() {
                // The screen may be gone by the time the search ends.
                if (getActivity() == null || !isAdded()) {
                    mSearching = false;
                    return;
                }
                // Reached only while the fragment is still added, so the panel hides before the
                // results or the toast appear.
                mProgressHolder.hideProgress();
                showResult(ids[0], chapterNameMap, text, exactPhrase);
            }
        });
    }

    /**
     * A null or empty result counts as nothing found: the flag clears at once and a toast is shown
     * instead of a popup.
     */
    private void showResult(List ids, Map chapterNameMap, String text, boolean exactPhrase) {
        if (ids == null || ids.isEmpty()) {
            mSearching = false;
            BibleToast.showShortDurationToast(getActivity(), R.string.search_book_nothing_found);
            return;
        }
        // While the popup is open mSearching stays true, so the search button and key do nothing
        // until it is dismissed.
        PopupWindow.OnDismissListener dismissListener = () -> mSearching = false;
        // The plural form and the number both come from the hit count; three hits, for example,
        // choose the quantity form for 3 and format 3 into it.
        String header = getResources().getQuantityString(R.plurals.search_book_results, ids.size(), ids.size());
        new ChapterFindResultPopup(getActivity(), chapterNameMap, (FragmentCallbackListener) getActivity(), dismissListener)
                .showPopupWindow(ids, header, 0L, text, false, exactPhrase);
    }
}
