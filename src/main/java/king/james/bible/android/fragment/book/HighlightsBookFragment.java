/*
 * Shows saved highlights, filtered by colour or underline through two radio groups. mSelectedType
 * holds the filter, and getCurrentModels derives the visible list from mBookmarkBooks; setup,
 * model updates and every click pass that list to initList. Because the buttons are split across
 * two groups, a choice in one group clears the other by hand. getText cuts the highlighted slice
 * out of the paragraph text after stripping its HTML.
 */
package king.james.bible.android.fragment.book;

import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import king.james.bible.android.dialog.ProgressDialog;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookmarkBook;
import king.james.bible.android.model.Paragraph;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class HighlightsBookFragment extends BaseBookSpanFragment {

    /**
     * Empty means no filter, so every highlight is shown.
     */
    private BookSpanType mSelectedType = BookSpanType.Empty;

    /**
     * Judging by which group each click clears, radioGroup holds All and colours 1 to 4, and
     * radioGroup2 holds colours 5 to 8 and Underline.
     */
    private RadioGroup radioGroup;
    private RadioGroup radioGroup2;

    @Override
    protected int getViewResId() {
        if (mPreferences.isNightMode())
            return R.layout.activity_highlights_n;
        return R.layout.activity_highlights;
    }

    @Override
    protected void mapViews(View view) {
        recyclerView = view.findViewById(R.id.lv_highlights_result);
        noEntries = view.findViewById(R.id.no_entries_highlights);
        radioGroup = view.findViewById(R.id.highlights_radio_group);
        radioGroup2 = view.findViewById(R.id.highlights_radio_group2);
        // Each button reports to onClick by its own id, which lets a click in one group clear the
        // other.
        view.findViewById(R.id.highlights_radio_all).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_1).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_2).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_3).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_4).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_5).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_6).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_7).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_color_8).setOnClickListener(this);
        view.findViewById(R.id.highlights_radio_uline).setOnClickListener(this);
    }

    @Override
    protected void initActions() {
        // The radio check is set to match mSelectedType before the list is filtered by it; the
        // progress dialog is hidden once the list is in place.
        setCheckType();
        initList(getCurrentModels());
        ProgressDialog.hideProgressDialog();
    }

    private void setCheckType() {
        // Starts at All, so a type with no case below, such as Empty, checks the All button.
        int idSelect = R.id.highlights_radio_all;
        switch (mSelectedType) {
            case BackgroundBlue:
                idSelect = R.id.highlights_radio_color_1;
                break;
            case BackgroundYellow:
                idSelect = R.id.highlights_radio_color_2;
                break;
            case BackgroundPink:
                idSelect = R.id.highlights_radio_color_3;
                break;
            case BackgroundGreen:
                idSelect = R.id.highlights_radio_color_4;
                break;
            case Color5:
                idSelect = R.id.highlights_radio_color_5;
                break;
            case Color6:
                idSelect = R.id.highlights_radio_color_6;
                break;
            case Color7:
                idSelect = R.id.highlights_radio_color_7;
                break;
            case Color8:
                idSelect = R.id.highlights_radio_color_8;
                break;
            case Underline:
                idSelect = R.id.highlights_radio_uline;
                break;
        }
        ((RadioButton) mContainerView.findViewById(idSelect)).setChecked(true);
    }

    @Override
    protected List getSearchModels() {
        // Search runs over the filtered list, so results follow the current colour filter.
        return getCurrentModels();
    }

    @Override
    protected List getBookSpanList() {
        return mBibleDataBase.getAllHighlights();
    }

    @Override
    protected void postUpdateModels() {
        initList(getCurrentModels());
    }

    @Override
    protected String getText(BookSpan bookSpan) {
        // A comment with no paragraphs yields empty text instead of indexing into an empty list.
        if (getParagraphList(bookSpan.getCommentId()).isEmpty()) {
            return "";
        }
        // Start and end positions are applied to the text after HTML is stripped, not to the raw
        // markup.
        String text = Html.fromHtml(((Paragraph) getParagraphList(bookSpan.getCommentId()).get(bookSpan.getPosition())).getText()).toString();
        int start = 0;
        // A start outside [0, length) falls back to 0. Example: text of length 10 with start 12
        // gives start 0.
        if ((bookSpan.getStartPosition() >= 0) && (bookSpan.getStartPosition() < text.length()))
            start = bookSpan.getStartPosition();
        // An end outside (0, length] falls back to length. Example: text of length 10 with end
        // 0 gives substring(start, 10).
        int end = text.length();
        if ((bookSpan.getEndPosition() <= text.length()) && (bookSpan.getEndPosition() > 0))
            end = bookSpan.getEndPosition();
        return text.substring(start, end);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs for every click; ids outside the switch leave the filter as it was
        // but still refresh the list and rerun the search.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.highlights_radio_all:
                mSelectedType = BookSpanType.Empty;
                // A choice from the first group clears the second, so only one button across both
                // groups stays checked.
                clearCheckRadioGroup2();
                break;
            case R.id.highlights_radio_color_1:
                mSelectedType = BookSpanType.BackgroundBlue;
                clearCheckRadioGroup2();
                break;
            case R.id.highlights_radio_color_2:
                mSelectedType = BookSpanType.BackgroundYellow;
                clearCheckRadioGroup2();
                break;
            case R.id.highlights_radio_color_3:
                mSelectedType = BookSpanType.BackgroundPink;
                clearCheckRadioGroup2();
                break;
            case R.id.highlights_radio_color_4:
                mSelectedType = BookSpanType.BackgroundGreen;
                clearCheckRadioGroup2();
                break;
            case R.id.highlights_radio_color_5:
                mSelectedType = BookSpanType.Color5;
                // A choice from the second group clears the first.
                clearCheckRadioGroup1();
                break;
            case R.id.highlights_radio_color_6:
                mSelectedType = BookSpanType.Color6;
                clearCheckRadioGroup1();
                break;
            case R.id.highlights_radio_color_7:
                mSelectedType = BookSpanType.Color7;
                clearCheckRadioGroup1();
                break;
            case R.id.highlights_radio_color_8:
                mSelectedType = BookSpanType.Color8;
                clearCheckRadioGroup1();
                break;
            case R.id.highlights_radio_uline:
                mSelectedType = BookSpanType.Underline;
                clearCheckRadioGroup1();
                break;
        }

        // The list is filtered again and the search rerun after every click, whichever button it
        // came from.
        initList(getCurrentModels());
        makeSearch();
    }

    private void clearCheckRadioGroup1() {
        clearCheckRadioGroup(radioGroup);
    }

    private void clearCheckRadioGroup2() {
        clearCheckRadioGroup(radioGroup2);
    }

    /**
     * Any exception from clearCheck, such as a group that is still null, is swallowed.
     */
    private void clearCheckRadioGroup(RadioGroup rg) {
        try {
            rg.clearCheck();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns mBookmarkBooks itself when unfiltered, otherwise a new list of the entries whose
     * span type equals mSelectedType. Example: with the filter set to BackgroundBlue, three blue
     * entries out of ten give a three-item list.
     */
    private List getCurrentModels() {
        if (mSelectedType == BookSpanType.Empty) {
            return mBookmarkBooks;
        } else {
            List list = new ArrayList();
            try {
                for (int i = 0; i < mBookmarkBooks.size(); i++) {
                    BookmarkBook bookmarkBook = mBookmarkBooks.get(i);
                    if (bookmarkBook.getBookSpan().getBookSpanType() == mSelectedType) {
                        list.add(bookmarkBook);
                    }
                }
            } catch (Exception ex) {
            }
            return list;
        }
    }

    @Override
    protected int getDeleteTextResId() {
        return R.string.delete_highlight;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.highlights;
    }
}
