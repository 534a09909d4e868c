/*
 * Callback that receives the layout of a bookmark-list row to delete.
 */
package king.james.bible.android.fragment.book;

import king.james.bible.android.view.item.BookmarksBookRelativeLayout;

public interface DeleteHandler {

    void onDelete(BookmarksBookRelativeLayout layout);
}
