package king.james.bible.android.dialog;

import androidx.fragment.app.FragmentManager;

import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.navigation.PositionReturn;

/**
 * Opens the page's dialogs.
 */
public abstract class DialogUtil {

    /**
     * The verses of url; Read keeps positionReturn on page pagePosition as the place to go back to.
     */
    public static void showBookDialog(FragmentManager fragmentManager, BookUrl url, PositionReturn positionReturn, int pagePosition) {
        BookDialog dialog = new BookDialog();
        dialog.initData(url, positionReturn);
        dialog.setPageCurrent(pagePosition);
        dialog.show(fragmentManager, BookDialog.class.getSimpleName());
    }

    /**
     * The mark actions for paragraph itemPosition of page pagePosition.
     */
    public static void showSelectActionDialog(FragmentManager fragmentManager, int pagePosition, float offsetCoefficient, int itemPosition) {
        SelectActionDialog dialog = new SelectActionDialog();
        dialog.setData(pagePosition, offsetCoefficient, itemPosition);
        dialog.show(fragmentManager, SelectActionDialog.class.getSimpleName());
    }

    /**
     * The note over min..max of paragraph itemPosition; id -1 for a new note.
     */
    public static void showAddANoteBookDialog(FragmentManager fragmentManager, long id, String title, float offsetCoefficient, int min, int max, int itemPosition, int pagePosition) {
        AddANoteBookDialog dialog = new AddANoteBookDialog();
        dialog.setParameters(id, title, min, max);
        dialog.setPageSelStart(offsetCoefficient);
        dialog.setBookItemPosition(itemPosition);
        dialog.setPagerPosition(pagePosition);
        dialog.show(fragmentManager, AddANoteBookDialog.class.getSimpleName());
    }
}
