/*
 * Feeds a RecyclerView with one cell per BookmarkBook, each drawn by a
 * BookmarksBookRelativeLayout. The constructor keeps the list, listener, delete handler and delete
 * text, and fixes once how many lines a chapter cell gets from the current text size and spacing.
 * Short and long presses of each cell go to one listener, and each bind pushes the model, line
 * count, span type and delete wiring into the cell view.
 */
package king.james.bible.android.adapter.recycler.span;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.adapter.recycler.OnItemSpanClickListener;
import king.james.bible.android.fragment.book.DeleteHandler;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class BookmarksBookAdapter extends BaseRecyclerViewAdapter {

  private DeleteHandler deleteHandler;
  private OnItemSpanClickListener itemSpanClickListener;
  private List<BookmarkBook> mBookmarkBooksList;
  private int chapterLines;
  private int deleteTextResId;

  public BookmarksBookAdapter(List<BookmarkBook> mBookmarkBooksList,
      OnItemSpanClickListener itemSpanClickListener, DeleteHandler deleteHandler,
      int deleteTextResId) {
    // No plain item listener goes to the base; clicks reach itemSpanClickListener through the
    // handlers set in onCreateViewHolder.
    super(null);
    this.mBookmarkBooksList = mBookmarkBooksList;
    this.itemSpanClickListener = itemSpanClickListener;
    this.deleteHandler = deleteHandler;
    this.deleteTextResId = deleteTextResId;
    BiblePreferences biblePreferences = BiblePreferences.getInstance();
    // Lines per chapter cell scale with text size and spacing, but never below one
    chapterLines =
        (int) (64 / ((int) biblePreferences.getTextSize() * biblePreferences
            .getSpacing()));
    // The text size is cut to an int before multiplying and the quotient is cut too: size 16 at
    // spacing 1.0 gives 64/16 = 4, size 20 at spacing 1.5 gives 64/30.0, so 2, and size 70 gives
    // 0, which becomes 1.
    chapterLines = chapterLines == 0 ? 1 : chapterLines;
  }

  @Override
  protected BookmarksBookViewHolder doCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.bookmarks_book_item_layout, parent, false);
    return new BookmarksBookViewHolder(view);
  }

  @Override
  public BookmarkBook getModel(int position) {
    // Returns null for a null list or a position at or past the end, and updateView then leaves
    // the cell untouched.
    if (this.mBookmarkBooksList != null && this.mBookmarkBooksList.size() > position) {
      return this.mBookmarkBooksList.get(position);
    }
    return null;
  }

  @Override
  public int getItemCount() {
    return mBookmarkBooksList.size();
  }

  @Override
  public BookmarksBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final BookmarksBookViewHolder holder =
        (BookmarksBookViewHolder) super.onCreateViewHolder(parent, viewType);
    holder.itemView.setOnClickListener(v -> {
      if (itemSpanClickListener != null) {
        // The position is read when the press happens, so it follows later inserts and removals;
        // false marks a short press.
        itemSpanClickListener.onClick(holder.getAdapterPosition(), holder.itemView, false);
      }
    });

    holder.itemView.setOnLongClickListener(v -> {
      if (itemSpanClickListener != null) {
        itemSpanClickListener.onClick(holder.getAdapterPosition(), holder.itemView, true);
      }
      // The long press is consumed, so no click follows on release.
      return true;
    });
    return holder;
  }

  public class BookmarksBookViewHolder extends BaseViewHolder {

    private BookmarksBookRelativeLayout bookmarksBookView;

    public BookmarksBookViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    protected void mapViews(View view) {
      bookmarksBookView = (BookmarksBookRelativeLayout) view;
    }

    @Override
    public void updateView(Object model) {
      if (model == null) {
        return;
      }

      final BookmarkBook bookmarkBook = (BookmarkBook) model;
      bookmarksBookView.updateView(bookmarkBook);
      // The line count is the one fixed in the constructor, so text settings changed later do not
      // reach the cells of this adapter.
      bookmarksBookView.setup(chapterLines);
      bookmarksBookView.setup(bookmarkBook.getBookSpan().getBookSpanType(), chapterLines);
      bookmarksBookView.setDeleteText(deleteTextResId);
      bookmarksBookView.setDeleteHandler(deleteHandler);
    }

  }
}
