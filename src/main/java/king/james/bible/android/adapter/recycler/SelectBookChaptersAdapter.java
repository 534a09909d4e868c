/*
 * Backs the search dialog's chapter list with the list of SelectChapter rows it is given. Changes
 * made by the dialog or by a box tap show on the next bind. The base gets no click listener: after
 * the base builds a holder, this class's onCreateViewHolder sets the row and box listeners itself,
 * and getModel guards every position those listeners pass.
 */
package king.james.bible.android.adapter.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import king.james.bible.android.model.SelectChapter;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Chapter rows of the search's chapter dialog. A row tap hands its position to the dialog, which
 * toggles the chapter. A tap on the row's box sets the chapter itself and reports the new state.
 */
public class SelectBookChaptersAdapter extends BaseRecyclerViewAdapter {

    private List mModels;
    private OnChapterClickListener chapterClickListener;
    private OnChapterCheckListener chapterCheckListener;

    public SelectBookChaptersAdapter(List models, OnChapterClickListener chapterClickListener,
                                     OnChapterCheckListener chapterCheckListener) {
        // null keeps the base from adding its own row click, since this class sets the row
        // listener itself.
        super(null);
        this.mModels = models;
        this.chapterClickListener = chapterClickListener;
        this.chapterCheckListener = chapterCheckListener;
    }

    @Override
    protected BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(BiblePreferences.getInstance().isNightMode()
                ? R.layout.select_book_chapter_item_n : R.layout.select_book_chapter_item, parent, false);
        return new SelectChapterViewHolder(view);
    }

    @Override
    public SelectChapter getModel(int position) {
        // An out-of-range position, such as -1 for a removed row, gives null, which the box
        // listener and updateView both skip.
        if (mModels != null && position >= 0 && position < mModels.size())
            return (SelectChapter) mModels.get(position);
        return null;
    }

    @Override
    public int getItemCount() {
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final SelectChapterViewHolder holder = (SelectChapterViewHolder) super.onCreateViewHolder(parent, viewType);
        // The position may be -1 for a row being removed; the listener gets it as is.
        holder.itemView.setOnClickListener(v -> {
            if (chapterClickListener != null)
                chapterClickListener.onChapterClick(holder.getAdapterPosition());
        });
        // A click, not a checked-change listener, so binding a row reports nothing.
        holder.checkBox.setOnClickListener(v -> {
            SelectChapter model = getModel(holder.getAdapterPosition());
            if (model == null) return;
            // The box has already toggled when its click fires, so isChecked is the new state; the
            // model changes in place before the listener hears of it.
            model.setSelected(holder.checkBox.isChecked());
            if (chapterCheckListener != null)
                chapterCheckListener.onChapterCheck(holder.checkBox.isChecked());
        });
        return holder;
    }

    public class SelectChapterViewHolder extends BaseViewHolder {

        private CheckBox checkBox;
        private TextView titleTextView;

        public SelectChapterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void mapViews(View view) {
            checkBox = view.findViewById(R.id.chapterCheckBox);
            titleTextView = view.findViewById(R.id.chapterTitleTextView);
        }

        @Override
        public void updateView(Object model) {
            // A null model leaves the row's old title and state in place.
            if (model == null) return;
            SelectChapter chapter = (SelectChapter) model;
            checkBox.setChecked(chapter.isSelected());
            titleTextView.setText(chapter.getTitle());
        }
    }

    /**
     * A row was tapped.
     */
    public interface OnChapterClickListener {
        void onChapterClick(int position);
    }

    /**
     * A row's box was set (true) or cleared (false).
     */
    public interface OnChapterCheckListener {
        void onChapterCheck(boolean selected);
    }
}
