package king.james.bible.android.fragment;

import king.james.bible.android.model.navigation.FragmentCallBackModel;

/**
 * The activity's side of the screens: open a page at a place.
 */
public interface FragmentCallbackListener {

    void onFragmentResultOk(FragmentCallBackModel model);

    void onFragmentResultOk(long chapter, long subChapter, int page, int position, String searchText);
}
