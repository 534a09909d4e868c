/*
 * Shows the given titles one per row; getView inflates a row only when no recycled row is passed,
 * then sets its text.
 */
package king.james.bible.android.adapter.list.contents;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Cells of the book's third contents level: one comment title each.
 */
public class Contents3BookFragmentAdapter extends BaseAdapter {

    /**
     * Holds the list it was given; each element must be a String, or the cast in getView throws.
     */
    private final List mTitles;
    private final Activity mActivity;

    public Contents3BookFragmentAdapter(List titles, Activity activity) {
        mTitles = titles;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return mTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The night flag is read only on inflating, so a recycled row keeps the layout it was
            // made with.
            int layout = BiblePreferences.getInstance().isNightMode() ? R.layout.contents3_item_n : R.layout.contents3_item;
            convertView = mActivity.getLayoutInflater().inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.contents3_item_text)).setText((String) mTitles.get(position));
        return convertView;
    }
}
