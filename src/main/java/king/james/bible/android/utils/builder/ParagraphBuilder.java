/*
 * Turns a comment's HTML text into an ordered list of Paragraph models, one per <p> element, or
 * the whole text when it has no <p> and is not blank. Each paragraph gets its index as position,
 * the comment and chapter ids, the given root chapter id, and the spans stored under that index in
 * the comment's position map. Bookmark and Note spans also go into a second list. A null comment
 * or null text gives an empty list.
 */
package king.james.bible.android.utils.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.Paragraph;

/**
 * Splits a comment into its paragraphs with their marks.
 */
public class ParagraphBuilder {

    /**
     * Non-greedy, so "<p>a</p><p>b</p>" gives "a" and "b"; DOTALL lets a paragraph span newlines,
     * and [^>]* allows attributes such as <p class="x">.
     */
    private static final Pattern PARAGRAPH = Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * One Paragraph per {@code <p>} of the comment's text (its inner HTML), numbered 0.., with the
     * comment's spans of that position; a text without {@code <p>} is one paragraph.
     */
    public static List<Paragraph> createModels(Comment comment, long rootChapterId) {
        List<Paragraph> result = new ArrayList<>();
        if (comment == null || comment.getText() == null) return result;
        List<String> texts = new ArrayList<>();
        Matcher matcher = PARAGRAPH.matcher(comment.getText());
        while (matcher.find()) texts.add(matcher.group(1));
        // Whitespace-only text gives no paragraph; the fallback keeps the text untrimmed.
        if (texts.isEmpty() && !comment.getText().trim().isEmpty()) texts.add(comment.getText());
        for (int i = 0; i < texts.size(); i++) {
            Paragraph paragraph = new Paragraph();
            paragraph.setText(texts.get(i));
            paragraph.setPosition(i);
            paragraph.setCommentId(comment.getId());
            paragraph.setChapterId(comment.getChapterId());
            paragraph.setChapterRootId(rootChapterId);
            List<BookSpan> spans = new ArrayList<>();
            List<BookSpan> noColor = new ArrayList<>();
            // The map is keyed by paragraph index; a missing key leaves both lists empty.
            List<BookSpan> stored = comment.getBookSpanPositionMap().get(i);
            if (stored != null) {
                for (BookSpan bookSpan : stored) {
                    spans.add(bookSpan);
                    if (bookSpan.getBookSpanType() == BookSpanType.Bookmark || bookSpan.getBookSpanType() == BookSpanType.Note) {
                        noColor.add(bookSpan);
                    }
                }
            }
            paragraph.setBookSpanList(spans);
            paragraph.setBookSpanListNoColor(noColor);
            result.add(paragraph);
        }
        return result;
    }
}
