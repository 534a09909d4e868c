package king.james.bible.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog whose content is a layout: subclasses name it, find its views in mapViews and set
 * their actions in initActions, called in that order when the view is made.
 */
public abstract class BaseForegroundDialog extends DialogFragment {

    protected abstract int getLayoutResourceId();

    protected abstract void mapViews(View root);

    protected abstract void initActions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResourceId(), container, false);
        mapViews(root);
        initActions();
        return root;
    }
}
