/*
 * Finds the sound row in a settings view and can hide it.
 */
package king.james.bible.android.fragment;

import android.view.View;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The sound row of the settings screen.
 */
public class SettingsSoundButtonHolder {

    private View soundButton;

    public SettingsSoundButtonHolder(View root) {
        soundButton = root.findViewById(R.id.soundButtonRelativeLayout);
    }

    /**
     * GONE rather than INVISIBLE, so the row gives up its space in the layout.
     */
    public void hideButton() {
        soundButton.setVisibility(View.GONE);
    }
}
