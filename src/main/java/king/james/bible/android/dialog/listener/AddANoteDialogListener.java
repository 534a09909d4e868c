/*
 * Receives a note's save or deletion, with its place on the page, and the dialog's close.
 */
package king.james.bible.android.dialog.listener;

public interface AddANoteDialogListener {

    void addANote(long id, String data, float offsetCoefficient, int start, int end, int itemPosition, int pagePosition);

    void delANote(long id, float offsetCoefficient, int itemPosition, int pagePosition);

    void dismiss();
}
