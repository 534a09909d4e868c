/*
 * Checks that StartPlanDialog.show ignores a call made within 500 ms of the previous one, counting
 * the dialogs Robolectric recorded as shown.
 */
package king.james.bible.android.dialog;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.utils.BiblePreferences;

@RunWith(RobolectricTestRunner.class)
public class StartPlanDialogTest {

    @Test
    public void aRepeatOpenWithin500msIsIgnored() throws Exception {
        BiblePreferences.getInstance().init(RuntimeEnvironment.getApplication());
        BibleDataBase db = BibleDataBase.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        PlanMode planMode = db.getPlanMode(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        StartPlanDialog.show(activity, null, 1, planMode);
        // The first call shows exactly one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A failed open (no plan mode) still blocks the next open for 500 ms.
        Thread.sleep(600);
        StartPlanDialog.show(activity, null, 1, null);
        StartPlanDialog.show(activity, null, 1, planMode);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Thread.sleep(500); // the time of the last open is shared with later tests
    }
}
