/*
 * Shows SpanItem rows in a RecyclerView: a title made of chapter name, chapter number and
 * position, an optional date, and the item text. create picks the day or night layout, reads two
 * chapter-name maps from BibleDataBase and starts with an empty list; updateModels then swaps in
 * rows and redraws them all. setSearchText and initWidth feed each bind: search text is bolded in
 * the title, and the screen width decides whether the title sits beside the time or below it.
 * Short and long presses both reach one OnItemSpanClickListener with a flag telling them apart.
 */
package king.james.bible.android.adapter.recycler.span;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.adapter.recycler.OnItemSpanClickListener;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.span.SpanItem;
import king.james.bible.android.utils.AppUtils;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.SettingsTextUtil;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class BookmarksItemAdapter extends BaseRecyclerViewAdapter {

  private Map<Long, String> mChapterNameMap;
  private Map<Long, String> mChapterNameMapN;
  private OnItemSpanClickListener onItemSpanClickListener;
  private ArrayList models;
  private int screenWidth;
  private int layoutResId;
  private String searchText;

  private BookmarksItemAdapter(OnItemClickListener onItemClickListener) {
    super(onItemClickListener);
  }

  public static BookmarksItemAdapter create(OnItemSpanClickListener onItemSpanClickListener) {
    int adapterLayoutId =
        BiblePreferences.getInstance().isNightMode() ? R.layout.bookmarks_item_layout_n
            : R.layout.bookmarks_item_layout;
    BookmarksItemAdapter bookmarksItemAdapter =
        new BookmarksItemAdapter(null);
    bookmarksItemAdapter.layoutResId = adapterLayoutId;
    BibleDataBase instance = BibleDataBase.getInstance();
    instance.initColumnSearchName();
    bookmarksItemAdapter.mChapterNameMap = instance.getChapterNameMap();
    bookmarksItemAdapter.mChapterNameMapN = instance.getChapterNameMapN();
    bookmarksItemAdapter.onItemSpanClickListener = onItemSpanClickListener;
    // An empty list, so getItemCount returns 0 until updateModels supplies rows.
    bookmarksItemAdapter.models = new ArrayList();
    return bookmarksItemAdapter;
  }

  public void setSearchText(String searchText) {
    this.searchText = searchText;
  }

  public void initWidth(Activity activity) {
    // Without an activity, or if this is never called, screenWidth stays 0; the width test in
    // updateView is then always true and every title goes below the time.
    if (activity == null) {
      return;
    }
    DisplayMetrics displaymetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    this.screenWidth = displaymetrics.widthPixels;
  }

  public void updateModels(ArrayList models) {
    // The given list is kept as the same reference, and the whole list is redrawn rather than
    // single rows.
    this.models = models;
    notifyDataSetChanged();
  }

  @Override
  protected BookmarkViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    return new BookmarkViewHolder(view);
  }

  @Override
  public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final BookmarkViewHolder holder =
        (BookmarkViewHolder) super.onCreateViewHolder(parent, viewType);
    holder.itemView.setOnClickListener(v -> {
      if (onItemSpanClickListener != null) {
        onItemSpanClickListener.onClick(holder.getAdapterPosition(), holder.itemView, false);
      }
    });

    holder.itemView.setOnLongClickListener(v -> {
      if (onItemSpanClickListener != null) {
        onItemSpanClickListener.onClick(holder.getAdapterPosition(), holder.itemView, true);
      }
      return true;
    });
    return holder;
  }

  @Override
  public SpanItem getModel(int position) {
    // An out-of-range position throws here instead of returning null.
    return (SpanItem) models.get(position);
  }

  @Override
  public int getItemCount() {
    return models.size();
  }

  public class BookmarkViewHolder extends BaseViewHolder {

    private TextView text1TextView;
    private TextView titleTextView;
    private TextView timeTextView;
    private LinearLayout delLayout;

    BookmarkViewHolder(View view) {
      super(view);
    }

    @Override
    protected void mapViews(View view) {
      text1TextView = view.findViewById(R.id.bookmark_item_text);
      titleTextView = view.findViewById(R.id.bookmark_item_title);
      timeTextView = view.findViewById(R.id.bookmark_item_time);
      RelativeLayout itemLayout = view.findViewById(R.id.bookmark_item_layout);
      // Measuring with 0, 0 uses unspecified specs, so the measured height is the row's natural
      // height, which the delete strip then takes on.
      itemLayout.measure(0, 0);

      SettingsTextUtil.setupTextViewSettings(text1TextView);
      SettingsTextUtil.setupTextViewSettings(titleTextView);
      SettingsTextUtil.setupTextViewSettings(timeTextView);
      SettingsTextUtil.prepareTimeTextView(timeTextView);
      SettingsTextUtil.prepareTitleTextView(titleTextView);

      delLayout = view.findViewById(R.id.bookmark_item_del_layout);
      delLayout.getLayoutParams().height = itemLayout.getMeasuredHeight();
    }

    @Override
    public void updateView(Object model) {
      if (model == null) {
        return;
      }

      SpanItem spanItem = (SpanItem) model;
      // Holders are reused, so the delete strip is hidden again on every bind.
      delLayout.setVisibility(View.GONE);
      String chapterName = "";
      String chapterNameN = "";
      // A chapter id missing from the map leaves both names empty, giving a title like " 3:16";
      // with "John", chapter 3 and position 16 it reads "John 3:16".
      if (mChapterNameMap.containsKey(spanItem.chapterId)) {
        chapterName = mChapterNameMap.get(spanItem.chapterId);
        chapterNameN = mChapterNameMapN.get(spanItem.chapterId);
      }
      String topViewText = chapterName + " " + spanItem.chapterNum + ":" + spanItem.columnPosition;
      String topViewTextN =
          chapterNameN + " " + spanItem.chapterNum + ":" + spanItem.columnPosition;

      if (!TextUtils.isEmpty(searchText)) {
        // Both name forms and the bold-wrapped search text go to replaceOnBoldSearch, and the
        // result is parsed as HTML so the b tags render.
        String highlightedText =
            AppUtils.replaceOnBoldSearch(topViewText, topViewTextN, searchText,
                "<b>" + searchText + "</b>");
        titleTextView.setText(Html.fromHtml(highlightedText));
      } else {
        titleTextView.setText(Html.fromHtml(topViewText));
      }

      if (!spanItem.date.isEmpty()) {
        timeTextView.setText(spanItem.date);
        timeTextView.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps the time's space, and the title may be placed below it.
        timeTextView.setVisibility(View.INVISIBLE);
      }

      String preparedResult = SettingsTextUtil.prepareText(spanItem.text);
      text1TextView.setText(Html.fromHtml(preparedResult));
      // The span id travels on the text view as a Long tag.
      text1TextView.setTag(Long.valueOf(spanItem.id));
      // Fresh measurements with unspecified specs give each view's unconstrained width for the
      // test below.
      titleTextView.measure(0, 0);
      timeTextView.measure(0, 0);
      // Move the title below the time when both do not fit on one line
      if (screenWidth
          - 2 * itemView.getContext().getResources().getDimensionPixelSize(R.dimen.padding_element_nhb) <= titleTextView
          .getMeasuredWidth() + timeTextView.getMeasuredWidth()) {
        // Example: with a width of 1080 and a padding of 16 px, 1048 is left; a title of 700 plus
        // a time of 400 is 1100, so the title goes below. An exact fit also moves it.
        RelativeLayout.LayoutParams titleLP =
            (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        // Rules persist on reused layout params, so each branch clears the other branch's rule (0
        // removes it) before adding its own.
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        titleLP.addRule(RelativeLayout.BELOW, R.id.bookmark_item_time);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleTextView.setLayoutParams(titleLP);
      } else {
        RelativeLayout.LayoutParams titleLP =
            (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        // Clears BELOW left by an earlier bind where the title did not fit.
        titleLP.addRule(RelativeLayout.BELOW, 0);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleTextView.setLayoutParams(titleLP);
      }
    }

  }
}
