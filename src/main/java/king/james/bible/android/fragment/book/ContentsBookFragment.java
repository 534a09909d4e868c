/*
 * Top level of the contents: loads the chapter list from the database, lays it out in a grid with
 * an empty header list, and opens a ContentsBook2Fragment as the next level.
 */
package king.james.bible.android.fragment.book;

import androidx.recyclerview.widget.GridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.contents.Contents2Fragment;
import king.james.bible.android.fragment.contents.ContentsFragment;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;

public class ContentsBookFragment extends ContentsFragment {

    @Override
    protected List getChaptersList() {
        // Chapters are requested under the id 0L.
        return BibleDataBase.getInstance().getChaptersBookList(0L);
    }

    @Override
    protected void initGridLayoutManager() {
        headerList = new ArrayList<>();
        contentsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
    }

    @Override
    public void onClick(int position) {
        if (getActivity() == null) {
            return;
        }
        // Entries are cast to ChapterShortNameAndMode, so any other item type in itemsList would
        // throw here.
        onClick((ChapterShortNameAndMode) itemsList.get(position));
    }

    @Override
    protected Contents2Fragment getContents2Fragment() {
        return new ContentsBook2Fragment();
    }
}
