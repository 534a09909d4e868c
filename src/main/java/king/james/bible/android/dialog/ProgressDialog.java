package king.james.bible.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One small progress dialog at a time, which the user cannot cancel.
 */
public class ProgressDialog {

    private static Dialog dialog;

    public static void showProgressDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        hideProgressDialog();

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar progressBar = new ProgressBar(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);
        dialog.setContentView(progressBar);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing when no dialog is shown. A window whose activity is already gone throws on
     * dismiss; that is ignored.
     */
    public static void hideProgressDialog() {
        if (dialog == null) return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        dialog = null;
    }
}
