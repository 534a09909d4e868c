/*
 * Each list row is a new copy of the given layout, and bindView fills it from the cursor's current
 * row.
 */
package king.james.bible.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Rows of verses: the verse number (column position) and the verse (column text) in the view
 * to[0] of the row layout.
 */
public class DialogFragmentItemAdapter extends CursorAdapter {

    private final int layout;
    /**
     * Only to[0] is read.
     */
    private final int[] to;

    public DialogFragmentItemAdapter(Context context, int layout, Cursor cursor, int[] to, int flags) {
        super(context, cursor, flags);
        this.layout = layout;
        this.to = to;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false, because the list adds the row itself.
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView textView = view.findViewById(to[0]);
        // Columns are found by name, so a cursor without position or text throws; position 3 with
        // text "Word" shows "3 Word".
        int position = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
        String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        textView.setText(position + " " + text);
    }
}
