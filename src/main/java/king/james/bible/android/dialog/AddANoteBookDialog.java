/*
 * Shows a fullscreen dialog for writing or changing a note on a span of text. The caller passes
 * the span id, title and min/max range through setParameters and the setters, and
 * onSaveInstanceState and onCreateDialog carry those values across recreation. When id is
 * positive, initActions loads the stored span's text as the starting note and labels the left
 * button Delete; otherwise that button reads Cancel. Either button hands its work to
 * NoteBookDialogListenerObservable, then calls dismiss on the observable and on this dialog and
 * posts CloseNoteDialogEvent.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.event.CloseNoteDialogEvent;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.service.observable.NoteBookDialogListenerObservable;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;

import org.greenrobot.eventbus.EventBus;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class AddANoteBookDialog extends BaseForegroundDialog implements View.OnClickListener {

	/**
	 * Note text as loaded from the database, used by Done to skip a save when nothing changed. It
	 * stays null when id is not positive, so a new note's text never equals it.
	 */
	private String noteRoot;
	/**
	 * Passed unchanged to addANote along with the note.
	 */
	private int min, max;
	private float pageSelStart = 0;
	private long id;
	private String titleStr;
	private EditText noteText;
	private TextView txtDelete;
	/**
	 * Text given through setText; when non-empty it replaces the loaded note in the editor.
	 */
	private String text;
	private int bookItemPosition;
    private int mPagerPosition;

	@Override
	public int getTheme() {

		return R.style.DialogFullscreenTheme;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		// Only a recreated dialog has a bundle; the keys and defaults match those written in
		// onSaveInstanceState.
		if(savedInstanceState != null)
		{
			id = savedInstanceState.getLong("id", 0);
			titleStr = savedInstanceState.getString("titleStr", "");
			min = savedInstanceState.getInt("min", 0);
			max = savedInstanceState.getInt("max", 0);
			pageSelStart = savedInstanceState.getFloat("pageSelStart", 0);
			bookItemPosition = savedInstanceState.getInt("bookItemPosition", 0);
			mPagerPosition = savedInstanceState.getInt("pagerPosition", 0);
		}
		return super.onCreateDialog(savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState == null)
		{
			outState = new Bundle();
		}
		outState.putLong("id", id);
		outState.putString("titleStr", titleStr);
		outState.putInt("min", min);
		outState.putInt("max", max);
		outState.putFloat("pageSelStart", pageSelStart);
		outState.putInt("bookItemPosition", bookItemPosition);
		outState.putInt("pagerPosition", mPagerPosition);
		super.onSaveInstanceState(outState);

	}

	void setParameters(long id, String title, int min, int max){
		this.id=id;
		this.min=min;
		this.max=max;
		this.titleStr=title;
	}

	@Override
	protected int getLayoutResourceId() {
		if(BiblePreferences.getInstance().isNightMode()){
			return  R.layout.add_note_dialog_n;
		}else {
			return  R.layout.add_note_dialog;
		}
	}

	@Override
	protected void mapViews(View root) {
		root.findViewById(R.id.add_note_delete_btn).setOnClickListener(this);
	
		txtDelete = root.findViewById(R.id.txtDel);
		root.findViewById(R.id.add_note_done_btn).setOnClickListener(this);

		TextView titleTextView = root.findViewById(R.id.note_dialog_title_text);
		noteText = root.findViewById(R.id.add_a_note_edit);

		titleTextView.setText(root.getResources().getString(R.string.note)+": "+titleStr);
	
	}

	@Override
	protected void initActions() {
		// An id of zero or less means a new note: there is no database lookup and the left button
		// is labelled Cancel.
		if ( id > 0){

			BookSpan bookSpan = BibleDataBase.getInstance().getBookSpan(id);
			// A missing span or a span with null text leaves noteRoot as "", so Done compares the
			// edit against an empty note.
			noteRoot = bookSpan != null ? bookSpan.getText():"";
			if (noteRoot != null){
				noteText.setText(noteRoot);
			} else {
				noteRoot = "";
			}
			txtDelete.setText(getContext().getString(R.string.delete));
		} else {
			txtDelete.setText(getContext().getString(R.string.cancel));
		}
		// Text from setText wins over the stored note, and the cursor is moved to its end.
		if(text != null && text.isEmpty() == false)
		{
			noteText.setText(text);
			noteText.setSelection(noteText.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The same button serves as Delete and Cancel, so delANote is called with whatever id the
		// dialog holds, including zero.
		case R.id.add_note_delete_btn:
			NoteBookDialogListenerObservable.getInstance().delANote(id, pageSelStart, bookItemPosition, mPagerPosition);
			break;

		case R.id.add_note_done_btn:
			addNoteDoneButtonClick();
			break;
		}
        // Runs after either button, so the dialog also closes when Done only showed the empty-note
        // toast.
        NoteBookDialogListenerObservable.getInstance().dismiss();
        dismiss();
		EventBus.getDefault().post(new CloseNoteDialogEvent());
	}

	private void addNoteDoneButtonClick() {
		final String str = noteText.getText().toString().trim();
		// Whitespace-only input trims to empty, so it shows a toast and saves nothing.
		if (str.isEmpty()){
			BibleToast.showShortDurationToast(noteText.getContext(), R.string.note_toast_text);
			return;
		}
		// Stored "Grace" and an edit of " Grace " trim to equal strings, so addANote is not
		// called.
		if (str.equals(noteRoot) == false){
			NoteBookDialogListenerObservable.getInstance().addANote(id, str, pageSelStart, min, max, bookItemPosition, mPagerPosition);
		}
	}

	public void setPageSelStart(float pageSelStart) {
		this.pageSelStart = pageSelStart;
	}
	public void setText(String text) {
		this.text = text;
	}

	public void setBookItemPosition(int bookItemPosition) {
		this.bookItemPosition = bookItemPosition;
	}

    public void setPagerPosition(int pagerPosition) {
        this.mPagerPosition = pagerPosition;
    }

}
