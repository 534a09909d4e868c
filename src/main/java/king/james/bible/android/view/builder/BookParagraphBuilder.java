package king.james.bible.android.view.builder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.Date;
import java.util.List;

import king.james.bible.android.adapter.holder.ParagraphViewHolder;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Builds the views of a book page: paragraph holders, the header title and link, and finds where
 * a search word falls on the page.
 */
public class BookParagraphBuilder {

    private final Context context;
    private final BiblePreferences preferences;
    private Bitmap bookmarkBm, noteBm, bookmarkNoteBm;

    public BookParagraphBuilder(Context context) {
        this.context = context;
        this.preferences = BiblePreferences.getInstance();
    }

    /**
     * A holder for the paragraph at position of page pagerPosition. With a null paragraph the
     * holder stays empty until updateView is called on it.
     */
    public ParagraphViewHolder getParagraphItemHolder(Paragraph paragraph, int position, int pagerPosition, String searchText, boolean exactPhrase, FragmentManager fragmentManager) {
        decodeIcons();
        int layoutId = preferences.isNightMode() ? R.layout.item_paragraph_book_n : R.layout.item_paragraph_book;
        View itemView = LayoutInflater.from(context).inflate(layoutId, null);
        ParagraphViewHolder holder = new ParagraphViewHolder(itemView, bookmarkBm, noteBm, bookmarkNoteBm, position, fragmentManager);
        holder.setPagePosition(pagerPosition);
        holder.setSearchText(searchText == null ? "" : searchText, exactPhrase);
        if (paragraph != null) {
            holder.updateView(paragraph);
        } else {
            // Until it is filled the paragraph takes the default height; updateView sets it to
            // wrap its text.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemDefHeight()));
        }
        return holder;
    }

    private void decodeIcons() {
        if (bookmarkBm != null) {
            return;
        }
        bookmarkBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_bookmark_icon);
        noteBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_note_icon);
        bookmarkNoteBm = BitmapFactory.decodeResource(context.getResources(), R.drawable.page_bookmark_note_icon);
    }

    /**
     * The height of a paragraph not filled yet: the screen's height, so a page with paragraphs to
     * fill can always be scrolled, and a scroll fills the next one.
     */
    public int getItemDefHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Drops the icons; the holders built before keep their own references.
     */
    public void destroy() {
        bookmarkBm = null;
        noteBm = null;
        bookmarkNoteBm = null;
    }

    /**
     * The header bookmark of a comment: type Bookmark at position -1, dated now.
     */
    public BookSpan createHeaderBookSpan(long commentId, long chapterId, long rootChapterId) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(commentId);
        bookSpan.setChapterId(chapterId);
        bookSpan.setChapterRootId(rootChapterId);
        bookSpan.setPosition(-1);
        bookSpan.setBookSpanType(BookSpanType.Bookmark);
        bookSpan.setDate(new Date().getTime());
        return bookSpan;
    }

    public void prepareHeaderText(TextView textView, String title) {
        textView.setText(title);
        prepareHeaderTextView(textView);
    }

    /**
     * The title is bold, a little larger than the text, in the title colour of the mode.
     */
    public void prepareHeaderTextView(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize() * 1.2f);
        textView.setTypeface(preferences.getTypeface(), Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(context, preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book));
    }

    /**
     * A view showing the link words; the caller handles its clicks.
     */
    public View createHeaderLinkView(String linkHtml) {
        TextView textView = new TextView(context);
        textView.setText(Html.fromHtml(linkHtml));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize());
        textView.setTypeface(preferences.getTypeface());
        int color = ContextCompat.getColor(context, preferences.isNightMode() ? R.color.page_link_night : R.color.page_link_day);
        textView.setTextColor(color);
        textView.setLinkTextColor(color);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.page_text_padding);
        textView.setPadding(0, padding, 0, 0);
        return textView;
    }

    /**
     * The place of the first paragraph holding the search phrase (or, without exactPhrase, any of
     * its words): position is the paragraph index - 1 and the offset the share of that paragraph
     * above the word. Null when no paragraph holds it.
     */
    public PositionReturn getPositionSearch(List paragraphs, String searchText, int width, boolean exactPhrase, FragmentManager fragmentManager) {
        if (paragraphs == null || searchText == null || searchText.trim().isEmpty()) {
            return null;
        }
        String[] words = exactPhrase ? new String[]{searchText} : searchText.split(" ");
        for (int i = 0; i < paragraphs.size(); i++) {
            String html = ((Paragraph) paragraphs.get(i)).getText();
            String text = Html.fromHtml(html).toString().toLowerCase();
            int found = -1;
            for (String word : words) {
                if (word.isEmpty()) {
                    continue;
                }
                int index = text.indexOf(word.toLowerCase());
                if (index >= 0 && (found == -1 || index < found)) {
                    found = index;
                }
            }
            if (found >= 0) {
                return new PositionReturn(i - 1, getSearchOffsetCoefficient(html, found, width, exactPhrase, fragmentManager));
            }
        }
        return null;
    }

    /**
     * The share of the paragraph's height above the line holding spanStart, laid out with the
     * current text size, font and spacing at the given page width. 0 when it cannot be measured.
     */
    public float getSearchOffsetCoefficient(String html, int spanStart, int width, boolean exactPhrase, FragmentManager fragmentManager) {
        int textWidth = width - 2 * context.getResources().getDimensionPixelSize(R.dimen.page_text_padding);
        if (html == null || textWidth <= 0) {
            return 0;
        }
        CharSequence text = Html.fromHtml(html);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, preferences.getTextSize(), context.getResources().getDisplayMetrics()));
        paint.setTypeface(preferences.getTypeface());
        StaticLayout layout = new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, preferences.getSpacing(), 0, false);
        if (layout.getHeight() == 0) {
            return 0;
        }
        int offset = Math.max(0, Math.min(spanStart, text.length()));
        return (float) layout.getLineTop(layout.getLineForOffset(offset)) / layout.getHeight();
    }
}
