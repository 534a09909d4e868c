package king.james.bible.android.service.observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import king.james.bible.android.dialog.SelectBookChaptersDialog;

/**
 * Passes the chapter dialog's OK (the chosen ids) or cancel on to every subscribed listener.
 */
public class SelectBookChaptersDialogObservable {

    private static SelectBookChaptersDialogObservable INSTANCE = null;

    private final List<SelectBookChaptersDialog.SelectBookChaptersListener> listeners = new ArrayList<>();

    public static SelectBookChaptersDialogObservable getInstance() {
        if (INSTANCE == null)
            synchronized (SelectBookChaptersDialogObservable.class) {
                if (INSTANCE == null)
                    INSTANCE = new SelectBookChaptersDialogObservable();
            }
        return INSTANCE;
    }

    /**
     * A listener subscribed twice is still called once.
     */
    public void subscribe(SelectBookChaptersDialog.SelectBookChaptersListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void remove(SelectBookChaptersDialog.SelectBookChaptersListener listener) {
        listeners.remove(listener);
    }

    // A copy is walked, so a listener may remove itself while it is called.
    public void selectChapters(Set set) {
        for (SelectBookChaptersDialog.SelectBookChaptersListener listener : new ArrayList<>(listeners))
            listener.selectChapters(set);
    }

    public void cancelSelect() {
        for (SelectBookChaptersDialog.SelectBookChaptersListener listener : new ArrayList<>(listeners))
            listener.cancelSelect();
    }
}
