/*
 * Shows a non-cancelable dialog for choosing the start day of a reading plan, ignoring calls that
 * repeat within 500 ms. The view is sized from the plan mode's day count and shown at once. Its
 * day list is then loaded on a background thread and posted back to the view. Done stops the
 * view's observable, closes the dialog and passes the chosen day to the listener, while Cancel
 * only stops and closes.
 */
package king.james.bible.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import king.james.bible.android.db.service.DailyReadingDataService;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.SelectPlanDialogView;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public abstract class StartPlanDialog {

    /**
     * Static, so the 500 ms guard is shared by every caller in the process.
     */
    private static long lastOpen = 0L;

    public static void show(final Context c, final StartPlanListener listener, final long planId, final PlanMode planMode) {
        // Ignore repeated opens within 500 ms
        if (lastOpen + 500 > System.currentTimeMillis()) {
            return;
        }
        // Stamped before inflation, so an attempt that then fails still blocks reopening for 500
        // ms.
        lastOpen = System.currentTimeMillis();

        // Inflation sits outside the try, so its exceptions reach the caller.
        final SelectPlanDialogView view = (SelectPlanDialogView) LayoutInflater.from(c).inflate(BiblePreferences.getInstance().isDayMode() ? R.layout.start_plan_dialog : R.layout.start_plan_dialog_n, null, false);
        try {
            view.init(planMode.getDayCount());
            // Not cancelable, so only the Done and Cancel handlers below close the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(c).setView(view).setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            view.setOnDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    view.stopObservable();
                    dialog.dismiss();
                    if (listener != null) {
                        // The listener may be null, in which case the choice is dropped.
                        listener.onSelectStartDay(view.getValue());
                    }
                }
            });
            view.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    view.stopObservable();
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // If setup or show fails, the day list is never loaded.
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The database read runs off the main thread; view.post then hands the result to
                // the view's UI thread, and a null result leaves the view unfilled.
                final List days = new DailyReadingDataService().getDaysStartPlan(planId, planMode.getId());
                if (view != null) {
                    if (days != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setModels(days);
                            }
                        });
                    }
                }
            }
        }).start();

    }

    public interface StartPlanListener {
        void onSelectStartDay(int startDay);
    }
}
