/*
 * Eight colours, COLOR_1 to COLOR_8, with ordinals 0 to 7.
 */
package king.james.bible.android.model;

public enum SpanType {
    COLOR_1, COLOR_2, COLOR_3, COLOR_4, COLOR_5, COLOR_6, COLOR_7, COLOR_8
}
