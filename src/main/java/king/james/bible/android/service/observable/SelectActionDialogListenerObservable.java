package king.james.bible.android.service.observable;

import java.util.HashMap;
import java.util.Map;

import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.model.DialogDataBookmark;

/**
 * Hands the action dialog's choice to the listener of the page it was opened on, keyed by the
 * page position.
 */
public class SelectActionDialogListenerObservable implements SelectActionDialog.SelectActionDialogListener {

    private static SelectActionDialogListenerObservable INSTANCE = null;

    private final Map<Integer, SelectActionDialog.SelectActionDialogListener> listeners = new HashMap<>();

    public static SelectActionDialogListenerObservable getInstance() {
        if (INSTANCE == null)
            synchronized (SelectActionDialogListenerObservable.class) {
                if (INSTANCE == null)
                    INSTANCE = new SelectActionDialogListenerObservable();
            }
        return INSTANCE;
    }

    /**
     * A page has one listener; a new one replaces the old.
     */
    public void subscribe(int pagePosition, SelectActionDialog.SelectActionDialogListener listener) {
        listeners.put(pagePosition, listener);
    }

    public void remove(int pagePosition) {
        listeners.remove(pagePosition);
    }

    /**
     * dialogID is the page position; nothing happens when that page has no listener.
     */
    @Override
    public void onActionSelected(int dialogID, SelectActionDialog.DialogActions actions, DialogDataBookmark data) {
        SelectActionDialog.SelectActionDialogListener listener = listeners.get(dialogID);
        if (listener != null) {
            listener.onActionSelected(dialogID, actions, data);
        }
    }
}
