/*
 * Contents level 2 reads its book number from the arguments made by createArguments and takes its
 * chapter list from the subclass. It shows that list as a grid, and a tapped chapter opens level 3
 * through the parent ContentsMainFragment.
 */
package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import king.james.bible.android.model.chapter.ChapterShortNameAndMode;
import king.james.bible.android.service.PowerManagerService;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Contents level 2: a grid of the chapters of the book chosen at level 1 (chapter); a tap opens
 * level 3 with that book and the chapter's id as subChapter.
 */
public abstract class Contents2Fragment extends Fragment {

    private static final String ARG_CHAPTER = "chapter";

    protected int chapter;
    protected List itemsList;

    /**
     * The chapters of the book chapter.
     */
    protected abstract List getChaptersList();

    /**
     * Builds the Bundle that onCreateView reads back under ARG_CHAPTER; requireArguments throws if
     * no arguments were set.
     */
    static Bundle createArguments(int chapter) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CHAPTER, chapter);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chapter = requireArguments().getInt(ARG_CHAPTER);
        View view = ContentsFragment.createGridView(inflater, container);
        RecyclerView recyclerView = view.findViewById(R.id.contentsRecyclerView);
        itemsList = getChaptersList();
        int width = getResources().getDisplayMetrics().widthPixels;
        // Columns of contents_item_width_short that fit the screen width: 1080 pixels over
        // 200-pixel items gives 5, and a screen narrower than one item still gets 1.
        int spanCount = Math.max(1, width / getResources().getDimensionPixelSize(R.dimen.contents_item_width_short));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setAdapter(new ContentsFragment.ItemAdapter(itemsList, this::onClick));
        return view;
    }

    private void onClick(int position) {
        PowerManagerService.getInstance().start();
        // The parent must be a ContentsMainFragment, or this cast fails; the tapped row's id
        // becomes subChapter of level 3.
        ChapterShortNameAndMode model = (ChapterShortNameAndMode) itemsList.get(position);
        ((ContentsMainFragment) getParentFragment()).showContents3(chapter, model.getId());
    }
}
