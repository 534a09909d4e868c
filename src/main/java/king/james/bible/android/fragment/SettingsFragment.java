/*
 * Shows and edits three reading settings kept in the shared BiblePreferences: text size and line
 * spacing through two seek bars, and the font through a radio group. onCreateView picks the day or
 * night layout. onViewCreated then sets each control from its stored value before attaching this
 * fragment as the control's listener. Every later change goes through saveAndUpdate, which saves,
 * refreshes the two labels and posts UpdatePageBySettingsChangeEvent.
 */
package king.james.bible.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import king.james.bible.android.event.UpdatePageBySettingsChangeEvent;
import king.james.bible.android.utils.BiblePreferences;

import org.greenrobot.eventbus.EventBus;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The reading settings: text size, line spacing and font. Each change is saved at once and the
 * open pages re-render.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The spacing seek bar goes from 1.0 to 2.0 in steps of 0.05.
     */
    private static final float SPACING_MIN = 1.0f;
    /**
     * With 20 steps of 0.05, progress 0 is 1.0 and progress 20 is 2.0; progress 10, for example,
     * gives 1.0 + 10 * 0.05 = 1.5.
     */
    private static final float SPACING_STEP = 0.05f;
    private static final int SPACING_STEPS = 20;

    protected SettingsSoundButtonHolder settingsSoundButtonHolder;
    private BiblePreferences preferences;
    /**
     * Text size at progress 0. onViewCreated reads it from resources, and each text size progress
     * value is added to it.
     */
    private int minFontSize;
    private TextView textSizeTextView;
    private TextView spacingTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = BiblePreferences.getInstance();
        return inflater.inflate(preferences.isNightMode() ? R.layout.fragment_settings_n : R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        settingsSoundButtonHolder = new SettingsSoundButtonHolder(v);
        textSizeTextView = v.findViewById(R.id.settings_text_size_text);
        spacingTextView = v.findViewById(R.id.settings_spacing_text);
        minFontSize = getResources().getInteger(R.integer.min_font_size);

        // The listeners are set after the start values, so setting those saves nothing.
        SeekBar textSizeSeekBar = v.findViewById(R.id.settings_text_size_seekbar);
        // Progress counts sizes above the minimum: with min_font_size 12 and max_font_size 30, for
        // example, the bar has 18 steps and a stored size of 18 sits at progress 6.
        textSizeSeekBar.setMax(getResources().getInteger(R.integer.max_font_size) - minFontSize);
        textSizeSeekBar.setProgress(Math.round(preferences.getTextSize()) - minFontSize);
        textSizeSeekBar.setOnSeekBarChangeListener(this);

        SeekBar spacingSeekBar = v.findViewById(R.id.settings_spacing_seekbar);
        spacingSeekBar.setMax(SPACING_STEPS);
        // Inverts the spacing formula of onProgressChanged, rounded, so a stored 1.5 lands on
        // progress 10.
        spacingSeekBar.setProgress(Math.round((preferences.getSpacing() - SPACING_MIN) / SPACING_STEP));
        spacingSeekBar.setOnSeekBarChangeListener(this);

        RadioGroup fontGroup = v.findViewById(R.id.settings_font_group);
        switch (preferences.getFontType()) {
            case "Serif":
                fontGroup.check(R.id.settings_font_serif);
                break;
            case "Monospace":
                fontGroup.check(R.id.settings_font_monospace);
                break;
            default:
                fontGroup.check(R.id.settings_font_sans);
        }
        fontGroup.setOnCheckedChangeListener(this);

        v.findViewById(R.id.settings_back_btn).setOnClickListener(this);
        showValues();
    }

    /**
     * Both labels are filled from the preferences rather than from the bars; the size is rounded
     * to a whole number for its format string.
     */
    private void showValues() {
        textSizeTextView.setText(getString(R.string.main_text_size, Math.round(preferences.getTextSize())));
        spacingTextView.setText(getString(R.string.main_line_spacing, preferences.getSpacing()));
    }

    /**
     * The event carries no values, so the preferences are saved before it is posted.
     */
    private void saveAndUpdate() {
        preferences.save();
        showValues();
        EventBus.getDefault().post(new UpdatePageBySettingsChangeEvent());
    }

    /**
     * Runs on every progress step, from the user or from code, and saves each one; any bar other
     * than the text size bar is taken as the spacing bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.settings_text_size_seekbar) {
            preferences.setTextSize(minFontSize + progress);
        } else {
            preferences.setSpacing(SPACING_MIN + progress * SPACING_STEP);
        }
        saveAndUpdate();
    }

    /**
     * Nothing is needed at the start or end of a drag, since each step is already saved.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * A cleared group, reported with id -1, falls through to Sans like any id other than serif or
     * monospace.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.settings_font_serif) {
            preferences.setFontType("Serif");
        } else if (checkedId == R.id.settings_font_monospace) {
            preferences.setFontType("Monospace");
        } else {
            preferences.setFontType("Sans");
        }
        saveAndUpdate();
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, and then the click does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
