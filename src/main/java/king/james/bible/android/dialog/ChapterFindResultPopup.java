/*
 * Shows a fullscreen popup that lists search hits within one book, with the rows coming from a
 * database cursor built from the given id list. Tapping a hit reads its chapter and row id, calls
 * back press on the activity, resolves the page through readCommentPosition and hands the listener
 * a FragmentCallBackModel carrying book, chapter, page and the search options. The lockEvents flag
 * then blocks taps and the popup's back button for one second, after which the popup closes
 * itself. Dismissal closes the cursor and then calls the optional dismiss listener.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import king.james.bible.android.adapter.SearchItemBookAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.model.navigation.FragmentCallBackModel;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class ChapterFindResultPopup {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    /**
     * Chapter names handed to the adapter to label rows.
     */
    private Map  mChapterNameMap;
    private BibleDataBase bibleDB;
    /**
     * Cursor of hits owned by the popup; it is closed in the dismiss listener.
     */
    private Cursor sCursor;
    private SearchItemBookAdapter searchAdapter;
    private FragmentCallbackListener mFragmentListener;
    private BiblePreferences mPreferences;
    private PopupWindow.OnDismissListener mOnDismissListener;
    /**
     * True during the one-second wait after a hit is chosen; taps and the back button do nothing
     * while it is set.
     */
    private boolean lockEvents = false;

    /**
     * Only stores dependencies; no popup exists until showPopupWindow runs.
     */
    public ChapterFindResultPopup(Activity activity, Map chapterNameMap,
                                  FragmentCallbackListener fragmentListener,
                                  PopupWindow.OnDismissListener onDismissListener) {
        mActivity = activity;
        mChapterNameMap = chapterNameMap;
        mFragmentListener = fragmentListener;
        mPreferences = BiblePreferences.getInstance();
        bibleDB = BibleDataBase.getInstance();
        mOnDismissListener = onDismissListener;
    }


    /**
     * Builds a new PopupWindow over the given layout and returns half the display size, so a
     * 1080x1920 display gives 540x960.
     */
    private Point preparePopup(final View layout, final String titleText) {
        //get popup height and width
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Point popupHW = new Point();
        popupHW.x = size.x/2;
        popupHW.y = size.y/2;
        
        // Focusable, so the popup takes key input while it is shown.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Set content view
        mPopupWindow.setContentView(layout);
        // Set background drawable
        mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.transparent_box));
        mPopupWindow.setFocusable(true);
        TextView title = layout.findViewById(R.id.title);
        title.setText(titleText);

        layout.findViewById(R.id.search_page_back_btn).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(lockEvents) return;
                dismiss();
            }
        });
        return popupHW;
    }

    /**
     * Each call builds a new PopupWindow and a new cursor; resultList holds the ids of the hit
     * rows.
     */
    public void showPopupWindow( List resultList, final String headerText, final long bookId,
                                 final String searchText, final boolean searchMatchCase, final boolean searchMatchWordsFull ) {

        // When popup_element exists, inflate attaches the layout to it and returns that container;
        // when it does not, inflate returns the new layout itself.
        LinearLayout viewGroup = mActivity.findViewById(R.id.popup_element);
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create a View object yourself through inflater
        boolean nightMode = mPreferences.isNightMode();
        final View searchPageLayout;
        if(nightMode) {
            searchPageLayout  = layoutInflater.inflate(R.layout.popup_search_n, viewGroup);
        }else{
            searchPageLayout  = layoutInflater.inflate(R.layout.popup_search, viewGroup);
        }
        preparePopup(searchPageLayout , headerText);

        final ListView lvResult = searchPageLayout.findViewById(R.id.lv_search_result);

        FindItemCursorLoader loader = new FindItemCursorLoader(mActivity, resultList);
        // Calling loadInBackground directly runs the query synchronously on the calling thread.
        sCursor = loader.loadInBackground();
        searchAdapter = SearchItemBookAdapter.create(mActivity, mChapterNameMap, sCursor);
        lvResult.setAdapter(searchAdapter);
        BibleScrollBuilder.prepareScrollView(lvResult, BiblePreferences.getInstance().isNightMode() ? R.color.night_scroll_color : R.color.day_scroll_color, mActivity);
        lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long l)
            {
                if(lockEvents) return;

                // The list position is also the cursor row; a position outside the cursor does
                // nothing.
                if(sCursor.moveToPosition(position) == true){
                    int chapter = sCursor.getInt(sCursor.getColumnIndexOrThrow("chapter_id"));
                    int contentIndex = sCursor.getInt(sCursor.getColumnIndexOrThrow("_id"));
                    mActivity.onBackPressed();
                    // The page is resolved from the hit's row id after back press has been sent to
                    // the activity.
                    int page = bibleDB.readCommentPosition(contentIndex);
                    if(mFragmentListener != null){
                        // The last argument is 0, and the search text and flags go along so the
                        // target page can use them.
                        FragmentCallBackModel fragmentCallBackModel = new FragmentCallBackModel(bookId, chapter, page, 0);
                        fragmentCallBackModel.setSearchText(searchText, searchMatchCase, searchMatchWordsFull);
                        mFragmentListener.onFragmentResultOk(fragmentCallBackModel);
                    }
                    // The lock is set before the delayed close, so taps in the 1000 ms gap are
                    // ignored; when it runs, the lock is cleared and the popup dismissed.
                    lockEvents = true;
                    searchPageLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lockEvents  = false;
                            dismiss();
                        }
                    }, 1000);
                }
            }
        });
        
        // Every route that dismisses the popup closes the cursor here before the outer listener
        // runs.
        mPopupWindow.setOnDismissListener(() -> {
            // The hits' cursor is closed with the popup.
            sCursor.close();
            if (mOnDismissListener != null) mOnDismissListener.onDismiss();
        });
        mPopupWindow.showAtLocation(searchPageLayout, Gravity.CENTER, 0, 0);
        searchAdapter.swapCursor(sCursor);
        // The progress dialog and the keyboard are hidden once the popup is on screen.
        ProgressDialog.hideProgressDialog();
        ScreenUtil.hideKeyboard(mActivity);
    }

    /**
     * False before the first showPopupWindow, when no popup exists yet.
     */
    public boolean isShowing() {
        if (mPopupWindow == null) {
            return false;
        }
        return mPopupWindow.isShowing();
    }

    /**
     * Does nothing before the first showPopupWindow.
     */
    public void dismiss() {
        if (mPopupWindow == null) {
            return;
        }
        mPopupWindow.dismiss();
    }

    /**
     * Used only through loadInBackground, which returns getListItemSearch for the stored id list.
     */
    static class FindItemCursorLoader extends CursorLoader {
        /**
         * The empty list is replaced by the one passed to the constructor.
         */
        private List idList = new ArrayList();
        BibleDataBase db = BibleDataBase.getInstance();

        public FindItemCursorLoader(Context context, List idList) {
            super(context);
            this.idList = idList;
        }

        @Override
        public Cursor loadInBackground() {
            return db.getListItemSearch(idList);
        }
    }
}
