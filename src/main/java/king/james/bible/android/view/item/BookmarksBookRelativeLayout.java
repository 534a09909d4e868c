/*
 * A list row for one BookmarkBook. Child views are found and coloured once in onFinishInflate from
 * the night mode preference, so a later mode change reaches only rows inflated after it.
 * updateView fills the title, text and delete view from the model; the setup overloads limit the
 * text lines and pick the type chip. A click on the delete view passes the row itself to the
 * delete handler, and the caller reads the mark through getModel.
 */
package king.james.bible.android.view.item;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import king.james.bible.android.fragment.book.DeleteHandler;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.ColorUtil;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * A row of the highlights, notes and bookmarks lists: a chip of the mark's type, the title (HTML,
 * the search word in bold), the text, and a delete view shown after a long press.
 */
public class BookmarksBookRelativeLayout extends RelativeLayout {

    private ImageView colorView;
    private View underlineView;
    private TextView titleView;
    private TextView textView;
    private TextView deleteView;

    private BookmarkBook model;
    private DeleteHandler deleteHandler;

    public BookmarksBookRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        colorView = findViewById(R.id.bookmark_book_item_color);
        underlineView = findViewById(R.id.bookmark_book_item_uline);
        titleView = findViewById(R.id.bookmark_book_item_title);
        textView = findViewById(R.id.bookmark_book_item_text);
        deleteView = findViewById(R.id.bookmark_book_item_delete);
        // With no handler set the click does nothing.
        deleteView.setOnClickListener(v -> {
            if (deleteHandler != null) deleteHandler.onDelete(this);
        });

        boolean night = BiblePreferences.getInstance().isNightMode();
        titleView.setTextColor(getResources().getColor(night ? R.color.night_title_book : R.color.day_title_book));
        textView.setTextColor(getResources().getColor(night ? R.color.menu_text_color_n : R.color.dark_light_text));
    }

    public void updateView(BookmarkBook model) {
        this.model = model;
        // A null title shows as empty; the title is parsed as HTML, so tags such as <b> render as
        // styling.
        titleView.setText(Html.fromHtml(model.getTitleView() == null ? "" : model.getTitleView()));
        textView.setText(model.getText());
        // Null or empty text hides the text view, so the row shrinks to its title.
        textView.setVisibility(TextUtils.isEmpty(model.getText()) ? GONE : VISIBLE);
        // Follows the model's delete mode; showDeleteView shows the view without changing the
        // model, so the next updateView can hide it again.
        deleteView.setVisibility(model.isDeleteMode() ? VISIBLE : GONE);
    }

    /**
     * Limits the text to that many lines.
     */
    public void setup(int lines) {
        textView.setMaxLines(lines);
        // Text longer than the line limit ends in an ellipsis on the last shown line.
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Shows the chip of the type: its colour, an underline mark, the bookmark sign, or none.
     */
    public void setup(BookSpanType type, int lines) {
        setup(lines);
        // 0 from ColorUtil means the type has no colour drawable, which hides the chip.
        int resId = ColorUtil.getColorDrawableByValue(type);
        // A bookmark shows the bookmark sign in place of any colour drawable.
        if (type == BookSpanType.Bookmark) resId = R.drawable.bookmarks_root_on;
        colorView.setVisibility(resId == 0 ? GONE : VISIBLE);
        if (resId != 0) colorView.setImageResource(resId);
        // The underline mark is shown only for the Underline type, whatever the chip shows.
        underlineView.setVisibility(type == BookSpanType.Underline ? VISIBLE : GONE);
    }

    public void setDeleteText(int resId) {
        deleteView.setText(resId);
    }

    public void setDeleteHandler(DeleteHandler deleteHandler) {
        this.deleteHandler = deleteHandler;
    }

    public void showDeleteView() {
        deleteView.setVisibility(VISIBLE);
    }

    public BookmarkBook getModel() {
        return model;
    }
}
