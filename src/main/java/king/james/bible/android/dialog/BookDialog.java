/*
 * Shows the verses a BookUrl points to in a list, with a button that jumps to that chapter in
 * Bible mode. initData must be called before the views are built, because mapViews uses bookUrl
 * right away and closes the dialog when it is null. Read stores the current book page and list
 * position, switches the app to Bible mode at the chapter's page from the database, and posts
 * OpenBookBibleEvent.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import king.james.bible.android.adapter.DialogFragmentItemAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.OpenBookBibleEvent;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class BookDialog extends BaseForegroundDialog implements OnClickListener {

    /**
     * Source of the list position and line offset stored for the book when Read is pressed.
     */
    private PositionReturn positionReturn;
	private DialogFragmentItemAdapter scAdapter;
	private BookUrl bookUrl;
	/**
	 * Reset to false on each creation and set to true when Read is pressed.
	 */
	private boolean existAction;
	private BiblePreferences preferences;
	
	public void initData(BookUrl url, PositionReturn positionReturn)
	{
		this.bookUrl = url;
        this.positionReturn = positionReturn;
	}

	/**
	 * Book page saved as the current book page when Read is pressed.
	 */
	private int pageCurrent;

	@Override
	protected int getLayoutResourceId() {
		// preferences is assigned here, and showVerses and readButtonClick read it. So this must run
		// before mapViews.
		preferences = BiblePreferences.getInstance();
		if(preferences.isNightMode()){
			return R.layout.dialog_layout_n;
		}else{
			return R.layout.dialog_layout;
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		existAction = false;
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Drops the window title so only the layout's own title text shows.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	private ListView dialogList;
	private TextView txtTitle;
	private Button btnRead;
	private Button btnOk;

	@Override
	protected void mapViews(View root) {
		dialogList = root.findViewById(R.id.dialogList);
		txtTitle = root.findViewById(R.id.txtTitle);
		btnRead = root.findViewById(R.id.btnRead);
		btnOk = root.findViewById(R.id.btnOk);

        showVerses(root.getContext());
	}

	@Override
	protected void initActions() {
		btnRead.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	/**
	 * Fills the title, the Read label and the verse list from bookUrl; with no bookUrl it closes
	 * the dialog and leaves scAdapter null.
	 */
	private void showVerses(Context context)
	{
		if (bookUrl == null) {
            dismiss();
            return;
        }
        txtTitle.setText(bookUrl.getReference());
        btnRead.setText(context.getString(R.string.read) +
                        bookUrl.getChapter() + " " +
                        bookUrl.getChapterNum());
        // The adapter takes ownership of this cursor; it is released in onDestroyView.
        Cursor cursor = BibleDataBase.getInstance().getText(bookUrl);
        if(preferences.isNightMode()){
            scAdapter = new DialogFragmentItemAdapter(context,
                    R.layout.text_item_layout_n, cursor, new int[] { R.id.item_text1 },
                    0);
        }else{
            scAdapter = new DialogFragmentItemAdapter(context,
                    R.layout.text_item_layout, cursor, new int[] { R.id.item_text1 },
                    0);
        }
		// An exception from setAdapter is swallowed and the list stays empty.
		try {
			dialogList.setAdapter(scAdapter);
		} catch (Exception e) {

		}

	}
	@Override
	public void onDestroyView() {
		// The verses' cursor is closed with the list that shows it.
		if (scAdapter != null) scAdapter.changeCursor(null);
		super.onDestroyView();
	}

	public void setPageCurrent(int pageCurrent) {
		this.pageCurrent = pageCurrent;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.btnOk:
			dismiss();
			break;
		case R.id.btnRead:
			readButtonClick();
			break;
		}	
	}

	private void readButtonClick() {
		existAction = true;
		// scAdapter is null when showVerses closed early because there was no BookUrl.
		if(scAdapter == null)
		{
			dismiss();
		}
		else
		{
			// The first save stores where the book view was, along with the back-mode flag, before
			// the app mode and Bible page change in the second save.
			preferences.setCurrentPageBook(pageCurrent);
            preferences.setFirstVisibleItemPositionBook(positionReturn.getLastFullLoadPosition());
            preferences.setFirstVisibleLinePositionBook(positionReturn.getOffsetCoefficient());
            preferences.setNeedToBackMode(true);
            preferences.save();
            preferences.setAppMode(BiblePreferences.AppMode.BIBLE);
			BibleDataBase db = BibleDataBase.getInstance();
			// The Bible page is looked up by the chapter and chapter number of bookUrl.
			preferences.setCurrentPageBible(db.readTextsPosition(bookUrl.getChapter(), bookUrl.getChapterNum()));
            preferences.setLoadScreen(false);
            preferences.save();
			dismiss();
            // The event is posted after dismiss, so whoever handles it runs with this dialog
            // already closing.
            EventBus.getDefault().post(new OpenBookBibleEvent());
		}
	}
}
