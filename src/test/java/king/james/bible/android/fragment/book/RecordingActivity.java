package king.james.bible.android.fragment.book;

import king.james.bible.android.activity.MainFragmentActivity;
import king.james.bible.android.model.navigation.FragmentCallBackModel;

/**
 * The app's activity, recording the result a screen hands back.
 */
public class RecordingActivity extends MainFragmentActivity {
    FragmentCallBackModel result;

    @Override
    public void onFragmentResultOk(FragmentCallBackModel model) {
        result = model;
        super.onFragmentResultOk(model);
    }
}
