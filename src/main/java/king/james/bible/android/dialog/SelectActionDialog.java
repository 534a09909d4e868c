/*
 * Inflates the day or night layout, makes itself the click handler of every button, and turns a
 * click into the action at the same index as the button. setData must run before show so that the
 * reply names the right page and paragraph. A click delivers and then dismisses; the dismissal
 * tries to deliver null, which the delivered flag drops.
 */
package king.james.bible.android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.service.observable.SelectActionDialogListenerObservable;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The actions for selected or tapped text. The choice, or null when the dialog closes without
 * one, goes to the page's listener with the page position as dialogID.
 */
public class SelectActionDialog extends BaseForegroundDialog implements View.OnClickListener {

    /**
     * The order must match BUTTON_IDS, because onClick picks the constant by the button's index.
     */
    public enum DialogActions {
        bookmark, note, uline, color_1, color_2, color_3, color_4, color_5, color_6, color_7, color_8, off, copy, share
    }

    public interface SelectActionDialogListener {
        void onActionSelected(int dialogID, DialogActions actions, DialogDataBookmark data);
    }

    /**
     * Index i here pairs with DialogActions.values()[i]; for example, select_action_color_1 at
     * index 3 gives color_1. Each id must exist in both layouts, or findViewById returns null.
     */
    private static final int[] BUTTON_IDS = {
            R.id.select_action_bookmark, R.id.select_action_note, R.id.select_action_uline,
            R.id.select_action_color_1, R.id.select_action_color_2, R.id.select_action_color_3, R.id.select_action_color_4,
            R.id.select_action_color_5, R.id.select_action_color_6, R.id.select_action_color_7, R.id.select_action_color_8,
            R.id.select_action_off, R.id.select_action_copy, R.id.select_action_share
    };

    private int pagePosition;
    private float offsetCoefficient;
    private int itemPosition;
    /**
     * Set on the first delivery, so the dismiss after a click sends no second, null action.
     */
    private boolean delivered;
    private View root;

    void setData(int pagePosition, float offsetCoefficient, int itemPosition) {
        this.pagePosition = pagePosition;
        this.offsetCoefficient = offsetCoefficient;
        this.itemPosition = itemPosition;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the content view is set, since a window feature cannot be
        // requested after that.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    protected int getLayoutResourceId() {
        return BiblePreferences.getInstance().isNightMode() ? R.layout.select_action_dialog_n : R.layout.select_action_dialog;
    }

    @Override
    protected void mapViews(View root) {
        this.root = root;
    }

    @Override
    protected void initActions() {
        for (int id : BUTTON_IDS) {
            root.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // An id not found in the array falls through and does nothing.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                deliver(DialogActions.values()[i]);
                dismiss();
                return;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs after a click's dismiss, and deliver ignores it then.
        deliver(null);
        super.onDismiss(dialog);
    }

    /**
     * Only the first call reaches the page.
     */
    private void deliver(DialogActions action) {
        if (delivered) {
            return;
        }
        delivered = true;
        SelectActionDialogListenerObservable.getInstance().onActionSelected(pagePosition, action, new DialogDataBookmark(offsetCoefficient, itemPosition));
    }
}
