/*
 * Shows and hides a progress panel for search and updates its title and message text.
 */
package king.james.bible.android.holder;

import android.view.View;
import android.widget.TextView;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class SearchProgressHolder {

    private View rootView;
    private TextView titleTextView;
    private TextView messageTextView;

    public SearchProgressHolder(View rootView) {
        this.rootView = rootView;
        mapViews(this.rootView);
    }

    private void mapViews(View rootView) {
        titleTextView = rootView.findViewById(R.id.titleText);
        messageTextView = rootView.findViewById(R.id.messageText);
        // The title starts as the wait string until updateTitle replaces it.
        titleTextView.setText(R.string.wait);
    }

    public void showProgress() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE, so the panel takes no layout space while hidden.
        rootView.setVisibility(View.GONE);
    }

    public void updateTitle(int titleId) {
        // Expects a string resource id, not text.
        titleTextView.setText(titleId);
    }

    public void updateMessage(String message) {
        messageTextView.setText(message);
    }
}
