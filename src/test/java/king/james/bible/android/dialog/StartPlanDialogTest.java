package king.james.bible.android.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.utils.BiblePreferences;
import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

@RunWith(RobolectricTestRunner.class)
public class StartPlanDialogTest {

    @Test
    public void doneHandsTheChosenDayAndARepeatOpenIsIgnored() throws Exception {
        BiblePreferences.getInstance().init(RuntimeEnvironment.getApplication());
        BibleDataBase db = BibleDataBase.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        PlanMode planMode = db.getPlanMode(1);
        List<String> days = db.getPlanDays(1, planMode.getId());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int[] chosen = {0};

        StartPlanDialog.show(activity, day -> chosen[0] = day, 1, planMode);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.start_plan_day_picker);
        // The days come from a plain thread and are posted to the view.
        for (int i = 0; i < 100 && picker.getDisplayedValues() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertArrayEquals(days.toArray(), picker.getDisplayedValues());
        picker.setValue(2);
        dialog.findViewById(R.id.start_plan_done).performClick();
        assertEquals(2, chosen[0]);
        assertFalse(dialog.isShowing());

        // A failed open (no plan mode) still blocks the next open for 500 ms.
        Thread.sleep(600);
        StartPlanDialog.show(activity, null, 1, null);
        StartPlanDialog.show(activity, null, 1, planMode);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Thread.sleep(500); // the time of the last open is shared with later tests
    }
}
