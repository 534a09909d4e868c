/*
 * Reuses the general settings screen for this book and hides the rows it does not offer: red
 * letters, italic words, the sound button and the text-to-speech controls.
 */
package king.james.bible.android.fragment.book;

import android.os.Bundle;
import android.view.View;

import king.james.bible.android.fragment.SettingsFragment;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class SettingsBookFragment extends SettingsFragment {

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The rows are hidden only after super.onViewCreated has run, so the base setup cannot
        // make them visible again.
        super.onViewCreated(v, savedInstanceState);

        //hide red letters mode
        v.findViewById(R.id.redLettersModeRelativeLayout).setVisibility(View.GONE);

        //hide italic words
        v.findViewById(R.id.italicWordsRelativeLayout).setVisibility(View.GONE);

        //hide sound
        settingsSoundButtonHolder.hideButton();

        //hide tts
        v.findViewById(R.id.languageAudioRelativeLayout).setVisibility(View.GONE);
        // Language, speech rate, pitch and their container are each hidden by their own id.
        v.findViewById(R.id.audioSpeechRateRelativeLayout).setVisibility(View.GONE);
        v.findViewById(R.id.audioPitchRelativeLayout).setVisibility(View.GONE);
        v.findViewById(R.id.ttsContainer).setVisibility(View.GONE);
    }
}
