package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Contents level 1: a grid of the rows of getChaptersList; a tap opens level 2 for the row.
 */
public abstract class ContentsFragment extends Fragment {

    protected RecyclerView contentsRecyclerView;
    protected List itemsList;
    /**
     * Section header rows of the grid, set by initGridLayoutManager; the book has none and this
     * grid draws none.
     */
    protected List headerList;

    protected abstract List getChaptersList();

    /**
     * Sets the layout manager of contentsRecyclerView.
     */
    protected abstract void initGridLayoutManager();

    /**
     * Called with the grid position of a tapped cell.
     */
    public abstract void onClick(int position);

    protected abstract Contents2Fragment getContents2Fragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createGridView(inflater, container);
        contentsRecyclerView = view.findViewById(R.id.contentsRecyclerView);
        itemsList = getChaptersList();
        initGridLayoutManager();
        contentsRecyclerView.setAdapter(new ItemAdapter(itemsList, this::onClick));
        return view;
    }

    /**
     * As many columns of contents_item_width as the screen width holds, at least one.
     */
    protected int getSpanCount() {
        int width = getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, width / getResources().getDimensionPixelSize(R.dimen.contents_item_width));
    }

    /**
     * Opens level 2 for the chosen row.
     */
    protected void onClick(ChapterShortNameAndMode model) {
        PowerManagerService.getInstance().start();
        Contents2Fragment fragment = getContents2Fragment();
        fragment.setArguments(Contents2Fragment.createArguments((int) model.getId()));
        ((ContentsMainFragment) getParentFragment()).showLevel(fragment);
    }

    /**
     * The grid layout of levels 1 and 2 in the mode's colours.
     */
    static View createGridView(LayoutInflater inflater, ViewGroup container) {
        boolean nightMode = BiblePreferences.getInstance().isNightMode();
        View view = inflater.inflate(nightMode ? R.layout.contents_grid_n : R.layout.contents_grid, container, false);
        BibleScrollBuilder.prepareScrollView(view.findViewById(R.id.contentsRecyclerView),
                nightMode ? R.color.night_scroll_color : R.color.day_scroll_color, inflater.getContext());
        return view;
    }

    /**
     * Cells of levels 1 and 2: the short name of each ChapterShortNameAndMode.
     */
    static class ItemAdapter extends BaseRecyclerViewAdapter {

        private final List items;

        ItemAdapter(List items, OnItemClickListener onItemClickListener) {
            super(onItemClickListener);
            this.items = items;
        }

        @Override
        protected BaseViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = BiblePreferences.getInstance().isNightMode() ? R.layout.contents_grid_item_n : R.layout.contents_grid_item;
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {

                private TextView textView;

                @Override
                protected void mapViews(View view) {
                    textView = view.findViewById(R.id.contents_item_text);
                }

                @Override
                public void updateView(Object model) {
                    textView.setText(((ChapterShortNameAndMode) model).getShortName());
                }
            };
        }

        @Override
        public Object getModel(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
