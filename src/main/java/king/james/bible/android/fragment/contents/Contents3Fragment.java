/*
 * Contents level 3 reads its book number and chapter id from arguments built by createArguments.
 * It inflates the day or night grid layout, and a subclass fills the grid through initGrid.
 * prepareGridView sets column width and auto-fit column count for subclasses to call.
 */
package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Contents level 3: a grid of the entries of chapter subChapter of book chapter; a tap opens the
 * entry.
 */
public abstract class Contents3Fragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_CHAPTER = "chapter";
    private static final String ARG_SUB_CHAPTER = "subChapter";

    protected GridView gridview;
    protected BibleDataBase bibleDB;
    protected BiblePreferences preferences;
    protected int chapter;
    protected long subChapter;
    protected List itemsList;

    protected abstract List getItemsList(int resId);

    /**
     * Fills gridview; called when the view is created.
     */
    protected abstract void initGrid(int resId);

    protected abstract int getColumnWidth();

    /**
     * Keys match those read in onCreateView; chapter is stored as an int and subChapter as a long.
     */
    static Bundle createArguments(int chapter, long subChapter) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CHAPTER, chapter);
        bundle.putLong(ARG_SUB_CHAPTER, subChapter);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bibleDB = BibleDataBase.getInstance();
        preferences = BiblePreferences.getInstance();
        chapter = requireArguments().getInt(ARG_CHAPTER);
        subChapter = requireArguments().getLong(ARG_SUB_CHAPTER);
        View view = inflater.inflate(preferences.isNightMode() ? R.layout.contents3_grid_n : R.layout.contents3_grid, container, false);
        gridview = view.findViewById(R.id.gridview);
        // Called after all fields are set, so initGrid can use bibleDB, preferences, chapter,
        // subChapter and gridview; it receives chapter as its argument.
        initGrid(chapter);
        return view;
    }

    /**
     * Columns of getColumnWidth, as many as fit.
     */
    protected void prepareGridView() {
        // AUTO_FIT makes the grid fit as many columns of this width as its own width holds.
        gridview.setColumnWidth(getColumnWidth());
        gridview.setNumColumns(GridView.AUTO_FIT);
    }
}
