package king.james.bible.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A page's scroll view. It reports scroll changes and can be locked at a
 * position: while locked it ignores touches.
 */
public class PageScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(PageScrollView scrollView, int l, int t, int oldl, int oldt);

        void onEndScroll(PageScrollView scrollView);
    }

    private OnScrollListener scrollListener;
    // Written by the page's lock timer thread.
    private volatile boolean enableScrolling = true;
    private volatile int lockPositionY;

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * lockY is the position the page keeps while scrolling is off.
     */
    public void setEnableScrolling(boolean enable, int lockY) {
        this.enableScrolling = enable;
        this.lockPositionY = lockY;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public int getLockPositionY() {
        return lockPositionY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScrolling && super.onTouchEvent(ev);
    }
}
