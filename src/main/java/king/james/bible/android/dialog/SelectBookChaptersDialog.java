/*
 * Shows a dialog listing the chapters for one search mode as checkable rows, with a "select all"
 * checkbox and a selected/total counter. The mode comes from setMode or from saved state, and
 * initActions loads and sorts the rows, builds the adapter and wires the checkbox. Row clicks,
 * adapter callbacks and the checkbox all edit the shared mModels list, then refresh the adapter
 * and the counter. OK publishes the selected ids through SelectBookChaptersDialogObservable, while
 * Cancel or a back-press only reports cancellation, and each of these close paths first stores the
 * checkbox state in preferences.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import king.james.bible.android.adapter.recycler.SelectBookChaptersAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.SelectChapter;
import king.james.bible.android.model.comparator.SelectChapterComparator;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.service.observable.SelectBookChaptersDialogObservable;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class SelectBookChaptersDialog extends BaseForegroundDialog implements View.OnClickListener {
    private final static String EXTRA_MODE = "mode";

    private RecyclerView chapterList;
    private CheckBox selectAllCheckBox;
    private TextView selectCountTextView;

    /**
     * -1 means no mode was set; it is also the fallback when saved state lacks the key.
     */
    private int mode = -1;

    @Override
    protected int getLayoutResourceId() {
        // Night mode picks the "_n" variant of the layout.
        return BiblePreferences.getInstance().isNightMode() ? R.layout.select_book_chapters_dialog_n : R.layout.select_book_chapters_dialog;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A mode given through setMode would be lost when the dialog is recreated, so it is read
        // back from the state written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(EXTRA_MODE, -1);
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A back-press or outside tap is handled like the Cancel button: store the checkbox state,
        // dismiss and report cancellation.
        dialog.setOnCancelListener((di) -> {
            save();
            cancelSelect();
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_MODE, mode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void mapViews(final View rootView) {
        rootView.findViewById(R.id.okButton).setOnClickListener(this);
        rootView.findViewById(R.id.cancelButton).setOnClickListener(this);

        chapterList = rootView.findViewById(R.id.chapterList);
        selectAllCheckBox = rootView.findViewById(R.id.selectAllCheckBox);

        selectCountTextView = rootView.findViewById(R.id.selectCountTextView);
    }

    private SelectBookChaptersAdapter selectBookChaptersAdapter;
    private List<SelectChapter> mModels;

    @Override
    protected void initActions() {

        // The checkbox is set from preferences before its listener is attached further down, so
        // this does not change any row yet.
        selectAllCheckBox.setChecked(BiblePreferences.getInstance().isBookSearchSelectAll());
        PowerManagerService.getInstance().start();
        mModels = getModels(mode);
        // The first callback gets the position of a clicked row and toggles that row here.
        selectBookChaptersAdapter = new SelectBookChaptersAdapter(mModels, position -> {
            if (position >= 0 && position <= mModels.size()) {
                boolean selected = !mModels.get(position).isSelected();
                // When a row is being deselected, the box is cleared silently first; clearing it
                // with the listener attached would deselect every row.
                if (!selected) {
                    clearSelectAllChecked();
                }
                mModels.get(position).setSelected(selected);
                if (selected) {
                    // The box is ticked only if every row is now selected; that fires the
                    // listener, which reselects all rows and refreshes the list.
                    setSelectAllChecked();
                }
                selectBookChaptersAdapter.notifyDataSetChanged();
                setCount();
            }
        }, selected -> {
            if (!selected) {
                clearSelectAllChecked();
            }
            if (selected) {
                setSelectAllChecked();
            }
            setCount();
        });
        chapterList.setAdapter(selectBookChaptersAdapter);
        chapterList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener is not attached yet, so a ticked box restored from preferences has to be
        // applied to the rows by hand.
        if (selectAllCheckBox.isChecked()) {
            for (SelectChapter model : mModels) {
                model.setSelected(true);
            }
            selectBookChaptersAdapter.notifyDataSetChanged();
        }
        // Attached last so that the setChecked calls above do not trigger a mass select or
        // deselect.
        setSelectAllListener();
        setCount();
    }

    private void setCount() {
        int count = 0;
        for (SelectChapter model : mModels) {
            if (model.isSelected()) {
                count++;
            }
        }
        // With 3 of 10 rows selected, this shows "3/10".
        selectCountTextView.setText(count + "/" + mModels.size());
    }

    private void setSelectAllChecked() {
        boolean allChecked = true;
        for (SelectChapter item : mModels) {
            if (!item.isSelected()) {
                allChecked = false;
                break;
            }
        }
        // This never unticks the box; unticking goes through clearSelectAllChecked.
        if (allChecked) {
            selectAllCheckBox.setChecked(true);
        }
    }

    // Unchecks "select all" without triggering its listener.
    private void clearSelectAllChecked() {
        clearSelectAllListener();
        selectAllCheckBox.setChecked(false);
        setSelectAllListener();
    }

    private void clearSelectAllListener() {
        selectAllCheckBox.setOnCheckedChangeListener(null);
    }

    private void setSelectAllListener() {
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box's new state is applied to every row, so a user who unticks it deselects
                // all chapters.
                for (SelectChapter item : mModels) {
                    item.setSelected(isChecked);
                }
                selectBookChaptersAdapter.notifyDataSetChanged();
                setCount();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                // The checkbox state is stored before the selection is published and the dialog
                // closes.
                save();
                selectList();
                dismiss();
                break;
            case R.id.cancelButton:
                save();
                cancelSelect();
        }
    }

    private void save() {
        // The next opening starts from this state when initActions reads it back.
        BiblePreferences.getInstance().setBookSearchSelectAll(selectAllCheckBox.isChecked());
        BiblePreferences.getInstance().save();
    }

    private void cancelSelect() {
        // The dialog is dismissed before observers are told of the cancellation.
        dismiss();
        SelectBookChaptersDialogObservable.getInstance().cancelSelect();
    }

    private void selectList() {
        // Collects the ids of the selected rows; an empty set is still published when nothing is
        // selected.
        Set idSet = new HashSet();
        for (SelectChapter item : mModels) {
            if (item.isSelected()) {
                idSet.add(item.getId());
            }
        }
        SelectBookChaptersDialogObservable.getInstance().selectChapters(idSet);
    }

    private List<SelectChapter> getModels(int searchMode) {
        // Rows are mapped to id/title pairs and then ordered by SelectChapterComparator, whatever
        // order the database returns.
        List<CChapterFind> chapterFinds = BibleDataBase.getInstance().getCChapterFindList(searchMode);
        List<SelectChapter> result = new ArrayList<>();
        for (CChapterFind chapterFind : chapterFinds) {
            result.add(new SelectChapter(chapterFind.getId(), chapterFind.getTitle()));
        }
        Collections.sort(result, new SelectChapterComparator());
        return result;
    }

    /**
     * Mirrors the two outcomes this dialog reports through the observable: a cancellation, or the
     * set of chosen chapter ids.
     */
    public interface SelectBookChaptersListener {
        void cancelSelect();

        void selectChapters(Set set);
    }
}
