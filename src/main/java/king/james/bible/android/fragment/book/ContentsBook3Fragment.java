/*
 * Lists the comments of the current subchapter by title in a grid and, when one is tapped, hands
 * the selection on to the reading screen. getItemsList fills two parallel lists, the Comment
 * models and their titles, so one grid position indexes both. initGrid builds the adapter from the
 * titles, and onItemClick maps the tapped position back to its Comment. A configuration change
 * rebuilds the whole grid.
 */
package king.james.bible.android.fragment.book;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.adapter.list.contents.Contents3BookFragmentAdapter;
import king.james.bible.android.db.service.TextDataService;
import king.james.bible.android.fragment.FragmentCallbackListener;
import king.james.bible.android.fragment.contents.Contents3Fragment;
import king.james.bible.android.model.Comment;
import king.james.bible.android.service.PowerManagerService;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.view.builder.BibleScrollBuilder;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class ContentsBook3Fragment extends Contents3Fragment {

    /**
     * Comment models in the same order as mComments; onItemClick relies on this alignment to turn
     * a grid position into a Comment.
     */
    protected List<Comment> mCommentList;

    protected List<String> mComments;

    @Override
    protected List getItemsList(int resId) {
        // resId is not used; the list depends only on subChapter.
        mCommentList = bibleDB.getCommentList(subChapter);
        mComments = new ArrayList<>();
        for (int i = 0; i < mCommentList.size(); i++) {
            mComments.add(mCommentList.get(i).getTitle());
        }
        return mComments;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        if (getActivity() == null) {
            return;
        }
        PowerManagerService.getInstance().start();
        ScreenUtil.hideKeyboard(getActivity());
        // The comment's position is read from its id here because the callback below needs it.
        int commentPosition = bibleDB.readCommentPosition(mCommentList.get(position).getId());
        FragmentCallbackListener fragmentCallbackListener = getActivity() instanceof FragmentCallbackListener ? (FragmentCallbackListener) getActivity() : null;
        // Page models load on a background thread; the code below runs without waiting for it to
        // finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TextDataService.doLoadPageModels(subChapter, chapter);
            }
        }).start();
        if (getActivity() instanceof MainFragmentActivity) {
            ((MainFragmentActivity) getActivity()).onContentSelect();
        }
        if (fragmentCallbackListener != null) {
            // subChapter is shifted down by one while chapter is passed as is; the last two
            // arguments are fixed at -1 and null.
            fragmentCallbackListener.onFragmentResultOk(this.chapter, this.subChapter - 1, commentPosition, -1, null);
        }
    }

    @Override
    protected void initGrid(int resId) {
        if (getActivity() == null || gridview == null) {
            return;
        }

        itemsList = getItemsList(resId);

        prepareGridView();

        gridview.setAdapter(new Contents3BookFragmentAdapter(itemsList, getActivity()));

        gridview.setOnItemClickListener(this);

        // The day scroll colour is the default and is swapped for the night colour only in night
        // mode.
        int resColorId = R.color.day_scroll_color;
        if (preferences.isNightMode())
            resColorId = R.color.night_scroll_color;

        BibleScrollBuilder.prepareScrollView(gridview, resColorId, getActivity());
    }

    @Override
    protected int getColumnWidth() {
        return getResources().getDimensionPixelOffset(R.dimen.contents_item_width_long);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the grid with chapter as resId, which getItemsList does not read.
        initGrid(chapter);
    }
}
