/*
 * One shared instance acts as the note dialog's listener and repeats each call to every listener
 * in its list, in the order they subscribed. The arguments are passed on unchanged, so each
 * receiver decides whether the call is its own. subscribe skips a listener that is already present
 * (by equals), so no listener gets the same event twice; remove drops it.
 */
package king.james.bible.android.service.observable;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.dialog.listener.AddANoteDialogListener;

/**
 * Hands the note dialog's results to every subscribed page; each page picks its own by position.
 */
public class NoteBookDialogListenerObservable implements AddANoteDialogListener {

    private static NoteBookDialogListenerObservable INSTANCE = null;

    /**
     * Order of subscription is the order of calls. An empty list makes every event a no-op.
     */
    private final List<AddANoteDialogListener> listeners = new ArrayList<>();

    public static NoteBookDialogListenerObservable getInstance() {
        // The second null check inside the lock stops two first callers from each creating an
        // instance.
        if (INSTANCE == null)
            synchronized (NoteBookDialogListenerObservable.class) {
                if (INSTANCE == null)
                    INSTANCE = new NoteBookDialogListenerObservable();
            }
        return INSTANCE;
    }

    public void subscribe(AddANoteDialogListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(AddANoteDialogListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addANote(long id, String data, float offsetCoefficient, int start, int end, int itemPosition, int pagePosition) {
        // The loop walks a copy, so a listener may subscribe or remove itself during the call
        // without a ConcurrentModificationException. A listener added during a call does not get
        // the event in progress.
        for (AddANoteDialogListener listener : new ArrayList<>(listeners)) {
            listener.addANote(id, data, offsetCoefficient, start, end, itemPosition, pagePosition);
        }
    }

    @Override
    public void delANote(long id, float offsetCoefficient, int itemPosition, int pagePosition) {
        for (AddANoteDialogListener listener : new ArrayList<>(listeners)) {
            listener.delANote(id, offsetCoefficient, itemPosition, pagePosition);
        }
    }

    @Override
    public void dismiss() {
        for (AddANoteDialogListener listener : new ArrayList<>(listeners)) {
            listener.dismiss();
        }
    }
}
