package king.james.bible.android.fragment.contents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * The contents screen: holds its levels in a child container. Level 1 shows first; a tap opens
 * level 2, then level 3, each on the child back stack. Back steps out one level, and closes the
 * screen at level 1.
 */
public abstract class ContentsMainFragment extends Fragment {

    protected View actionbarContent;
    protected View actionbarContentBook;
    protected BiblePreferences preferences;

    /**
     * On while a level above level 1 is shown, so the system back pops the child back stack
     * before the screen itself.
     */
    private final OnBackPressedCallback mLevelBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            getChildFragmentManager().popBackStack();
        }
    };

    /**
     * Values of this contents; the book has none.
     */
    protected abstract ArrayList getValues();

    protected abstract Class getContents2FragmentClass();

    protected abstract Class getContents3FragmentClass();

    /**
     * Shows the toolbar of this contents and returns it; it holds contents_page_back_btn.
     */
    protected abstract View getToolbarView();

    protected abstract ContentsFragment getNewContentsFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(
                () -> mLevelBackCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = BiblePreferences.getInstance();
        View view = inflater.inflate(R.layout.contents_main, container, false);
        actionbarContent = view.findViewById(R.id.actionbarContent);
        actionbarContentBook = view.findViewById(R.id.actionbarContentBook);

        // The toolbar back goes the way of the system back.
        getToolbarView().findViewById(R.id.contents_page_back_btn).setOnClickListener(v -> {
            if (getActivity() != null)
                getActivity().onBackPressed();
        });

        FragmentManager childManager = getChildFragmentManager();
        mLevelBackCallback.setEnabled(childManager.getBackStackEntryCount() > 0);
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mLevelBackCallback);

        if (childManager.findFragmentById(R.id.contents_container) == null)
            childManager.beginTransaction().add(R.id.contents_container, getNewContentsFragment()).commit();
        return view;
    }

    /**
     * Shows a level above the current one.
     */
    void showLevel(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.contents_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens level 3 for the chapter (subChapter) of the book (chapter).
     */
    void showContents3(int chapter, long subChapter) {
        Fragment fragment = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), getContents3FragmentClass().getName());
        fragment.setArguments(Contents3Fragment.createArguments(chapter, subChapter));
        showLevel(fragment);
    }
}
