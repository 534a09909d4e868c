/*
 * Shows an alert asking the user to open settings: the positive button closes it and calls
 * AppUtils.openSettings, and the negative button only closes it.
 */
package king.james.bible.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import king.james.bible.android.utils.AppUtils;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public abstract class SettingsDialog {

    public static void showSettingsDialog(final Activity activity) {
        try {
            new AlertDialog.Builder(activity).setTitle(R.string.settings_dialog_title)
                    .setMessage(R.string.settings_dialog_message).setPositiveButton(
                    R.string.settings_dialog_button_ok,
                    (di, i) -> {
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
