/*
 * Sets up the shared contents host for this book: an empty value list, the book's second and third
 * level fragment classes, a ContentsBookFragment as the first level, and its own toolbar.
 * getToolbarView swaps the standard contents bar for the book bar and restyles that bar in night
 * mode.
 */
package king.james.bible.android.fragment.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import king.james.bible.android.fragment.contents.ContentsFragment;
import king.james.bible.android.fragment.contents.ContentsMainFragment;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class ContentsBookMainFragment extends ContentsMainFragment {

    @Override
    protected ArrayList getValues() {
        // A new empty list each call, so no values are supplied to the host.
        return new ArrayList();
    }

    @Override
    protected Class getContents3FragmentClass() {
        return ContentsBook3Fragment.class;
    }

    @Override
    protected Class getContents2FragmentClass() {
        return ContentsBook2Fragment.class;
    }

    @Override
    protected View getToolbarView() {
        TextView toolbarView = actionbarContentBook.findViewById(R.id.title_text);
        toolbarView.setText(R.string.table_contents);
        // Only one of the two bars is shown; hiding actionbarContent keeps the standard bar from
        // appearing beside the book bar.
        actionbarContent.setVisibility(View.GONE);
        actionbarContentBook.setVisibility(View.VISIBLE);
        // Day styling comes from the layout as is; only night mode changes the background, back
        // icon and title colour.
        if (preferences.isNightMode()) {
            actionbarContentBook.findViewById(R.id.actionbarContentBook).setBackgroundResource(R.color.title_bar_color_n);
            ((ImageView)actionbarContentBook.findViewById(R.id.contents_page_back_btn)).setImageResource(R.drawable.back_sign);
            toolbarView.setTextColor(getActivity().getResources().getColor(R.color.title_text));
        }
        return actionbarContentBook;
    }

    @Override
    protected ContentsFragment getNewContentsFragment() {
        return new ContentsBookFragment();
    }
}
