package king.james.bible.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.ironsource.sdk.mediation.R;

import king.james.bible.android.utils.AppUtils;

/**
 * The cancel label comes from the imported ironSource R. The other strings use the app's R by full
 * name.
 */
public abstract class SettingsDialog {

    public static void showSettingsDialog(final Activity activity) {
        // Any failure while building or showing the dialog is swallowed, and no dialog appears.
        try {
            new AlertDialog.Builder(activity).setTitle(tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R.string.settings_dialog_title)
                    .setMessage(tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R.string.settings_dialog_message).setPositiveButton(
                    tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R.string.settings_dialog_button_ok,
                    (di, i) -> {
                        // The dialog is closed before the settings screen is opened.
                        di.cancel();
                        AppUtils.openSettings(activity);
                    }).setNegativeButton(R.string.cancel,
                    (di, i) -> {
                        di.cancel();
                    }).show();
        } catch (Exception ignored) {
        }
    }
}
