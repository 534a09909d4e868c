package king.james.bible.android.model;

/**
 * The kind of a stored mark. The four Background types and Color5 to Color8 are the eight colours.
 */
public enum BookSpanType {
    Empty, BackgroundBlue, BackgroundYellow, BackgroundPink, BackgroundGreen, Color5, Color6, Color7, Color8, Underline, Bookmark, Note
}
