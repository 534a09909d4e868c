/*
 * A callback given a position, a view and a delete-mode flag.
 */
package king.james.bible.android.adapter.recycler;

import android.view.View;

public interface OnItemSpanClickListener {

    void onClick(int position, View view, boolean isDeleteModeEnable);
}
