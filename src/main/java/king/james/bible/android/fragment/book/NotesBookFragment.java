/*
 * Lists saved notes: takes every note from the database, shows each note's own stored text, and
 * turns on scrolling to the note through isScrollToNote.
 */
package king.james.bible.android.fragment.book;

import android.view.View;

import java.util.List;

import king.james.bible.android.model.BookSpan;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class NotesBookFragment extends BaseBookSpanFragment {

    @Override
    protected int getViewResId() {
        if (mPreferences.isNightMode())
            return R.layout.activity_notes_n;
        return R.layout.activity_notes;
    }

    @Override
    protected void mapViews(View view) {
        recyclerView = view.findViewById(R.id.lv_notes_result);
        noEntries = view.findViewById(R.id.no_entries_notes);
    }

    @Override
    protected boolean isScrollToNote() {
        return true;
    }

    @Override
    protected List getBookSpanList() {
        return mBibleDataBase.getAllNotes();
    }

    @Override
    protected String getText(BookSpan bookSpan) {
        // A note's text is read from the span itself, with no paragraph lookup or slicing.
        return bookSpan.getText();
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_note;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.notes;
    }
}
