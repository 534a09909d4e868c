package king.james.bible.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.utils.ColorUtil;

/**
 * Paragraph text that can be selected. It reports selection changes and taps by line, and draws
 * the colour marks behind the text (they are not spans of the text).
 */
public class MarkerTextBookView extends AppCompatTextView {

    /**
     * startLinePosition and endLinePosition are line numbers (end -1 when the selection is empty),
     * offsetLine is the y of the bottom of the selection's last line. For a tap, position is the
     * text offset and startLine the y of the top of the tapped line, the same for every tap on it.
     */
    public interface OnSelectionListener {
        void onSelectionChanged(int startLinePosition, int endLinePosition, int offsetLine);

        void onClickChanged(int position, int startLine);
    }

    private OnSelectionListener selectionListener;
    private List bookSpans = new ArrayList<>();
    private List noColorSpans = new ArrayList<>();
    private int lineHeight;
    private final SparseArray<Drawable> drawables = new SparseArray<>();
    private float downX, downY;
    private long downTime;
    /**
     * Set while new text is given: the cursor it puts at 0 is no selection of the user.
     */
    private boolean settingText;

    public MarkerTextBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionViewListener(OnSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The line holding the offset, or -1 before layout or for a negative offset.
     */
    public int getPositionLineStart(int offset) {
        Layout layout = getLayout();
        if (layout == null || offset < 0) {
            return -1;
        }
        return layout.getLineForOffset(offset);
    }

    /**
     * Keeps the spans to draw: the colour types among bookSpans are drawn over their shown range
     * (start and end plus offsetPosition), and bookmark and note spans inside that range widen it
     * by their icon. No mark is drawn taller than lineHeight.
     */
    public void init(int lineHeight, int iconWidth, List bookSpans, List noColorSpans) {
        this.lineHeight = lineHeight;
        this.bookSpans = bookSpans == null ? new ArrayList<>() : new ArrayList<>(bookSpans);
        updateNoColorList(noColorSpans);
        invalidate();
    }

    public void updateNoColorList(List noColorSpans) {
        this.noColorSpans = noColorSpans == null ? new ArrayList<>() : new ArrayList<>(noColorSpans);
        invalidate();
    }

    /**
     * True when both text offsets lie on the same line.
     */
    public boolean isAligned(int a, int b) {
        return getPositionLineStart(a) == getPositionLineStart(b);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        settingText = true;
        try {
            super.setText(text, type);
        } finally {
            settingText = false;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Layout layout = getLayout();
        if (selectionListener == null || settingText || layout == null || selStart < 0 || selEnd < 0) {
            return;
        }
        int startLine = layout.getLineForOffset(selStart);
        int lastLine = layout.getLineForOffset(Math.max(selStart, selEnd));
        int endLine = selStart == selEnd ? -1 : layout.getLineForOffset(selEnd);
        selectionListener.onSelectionChanged(startLine, endLine, layout.getLineBottom(lastLine) + getTotalPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = event.getEventTime();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isTap(event)) {
            int position = getOffsetForPosition(event.getX(), event.getY());
            Layout layout = getLayout();
            if (selectionListener != null && layout != null && position >= 0) {
                selectionListener.onClickChanged(position, layout.getLineTop(layout.getLineForOffset(position)) + getTotalPaddingTop());
            }
        }
        return result;
    }

    private boolean isTap(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                && event.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            for (Object span : bookSpans) {
                drawMark(canvas, layout, (BookSpan) span);
            }
        }
        super.onDraw(canvas);
    }

    private void drawMark(Canvas canvas, Layout layout, BookSpan span) {
        int resId = ColorUtil.getColorDrawableByValue(span.getBookSpanType());
        if (resId == 0) {
            return;
        }
        int textLength = getText().length();
        int start = Math.min(span.getStartOffsetPosition(), textLength);
        int end = Math.min(span.getEndOffsetPosition() + getIconsInside(span), textLength);
        if (start < 0 || end <= start) {
            return;
        }
        Drawable drawable = getMarkDrawable(resId);
        if (drawable == null) {
            return;
        }
        int left = getTotalPaddingLeft();
        int top = getTotalPaddingTop();
        int firstLine = layout.getLineForOffset(start);
        int lastLine = layout.getLineForOffset(end);
        for (int line = firstLine; line <= lastLine; line++) {
            float x1 = line == firstLine ? layout.getPrimaryHorizontal(start) : layout.getLineLeft(line);
            float x2 = line == lastLine ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            if (line == lastLine && x2 <= x1 && line > firstLine) {
                continue;
            }
            int y1 = layout.getLineTop(line);
            int y2 = layout.getLineBottom(line);
            if (lineHeight > 0) {
                y2 = Math.min(y2, y1 + lineHeight);
            }
            drawable.setBounds(left + (int) Math.min(x1, x2), top + y1, left + (int) Math.max(x1, x2), top + y2);
            drawable.draw(canvas);
        }
    }

    /**
     * Bookmark and note icons whose placeholder falls inside the span, after its start and before
     * its end.
     */
    private int getIconsInside(BookSpan span) {
        int count = 0;
        for (Object o : noColorSpans) {
            BookSpan noColor = (BookSpan) o;
            if (noColor.getEndPosition() > span.getStartPosition() && noColor.getEndPosition() < span.getEndPosition()) {
                count++;
            }
        }
        return count;
    }

    private Drawable getMarkDrawable(int resId) {
        Drawable drawable = drawables.get(resId);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), resId);
            drawables.put(resId, drawable);
        }
        return drawable;
    }
}
