/*
 * Checks the dialog shown by SettingsDialog.showSettingsDialog. The positive button closes it and
 * starts the app-details settings screen for this package; the negative button only closes it.
 * press() shows a new dialog, clicks the given button and runs the main looper, so the dismissal
 * and any started activity are recorded before the assertions.
 */
package king.james.bible.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog press(int button) {
        SettingsDialog.showSettingsDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void okOpensTheAppDetailsSettings() {
        assertFalse(press(DialogInterface.BUTTON_POSITIVE).isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: URI naming this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void cancelOnlyCloses() {
        assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
        // A null next intent means cancel started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
