package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The content of the start-day dialog of a reading plan: the day count, a picker of the plan's
 * days and the Done and Cancel buttons.
 */
public class SelectPlanDialogView extends LinearLayout {

    private TextView dayCountTextView;
    private NumberPicker dayPicker;
    private View doneButton;
    private View cancelButton;

    public SelectPlanDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayCountTextView = findViewById(R.id.start_plan_day_count);
        dayPicker = findViewById(R.id.start_plan_day_picker);
        doneButton = findViewById(R.id.start_plan_done);
        cancelButton = findViewById(R.id.start_plan_cancel);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setWrapSelectorWheel(false);
    }

    /**
     * Shows the day count; until the days are loaded the picker offers plain day numbers.
     */
    public void init(int dayCount) {
        dayCountTextView.setText(getResources().getString(R.string.start_plan_day_count, dayCount));
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(Math.max(1, dayCount));
        dayPicker.setValue(1);
    }

    /**
     * Shows the labels of the plan's days ("Day 1: Genesis 1", ...) in the picker, from day 1.
     */
    public void setModels(List models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        String[] labels = new String[models.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(models.get(i));
        }
        dayPicker.setDisplayedValues(null);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(labels.length);
        dayPicker.setDisplayedValues(labels);
        dayPicker.setValue(1);
    }

    /**
     * The chosen day, from 1.
     */
    public int getValue() {
        return dayPicker.getValue();
    }

    public void setOnDoneListener(View.OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * The view listens to nothing outside itself, so there is nothing to stop.
     */
    public void stopObservable() {
    }
}
