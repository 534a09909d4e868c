/*
 * Renders one paragraph of text in a list row, with the reader's highlights, underlines, bookmark
 * and note icons, and search matches, and turns text selections and taps into a floating menu
 * button that opens an action dialog. updateView parses the paragraph's HTML into a
 * SpannableStringBuilder. A posted pass then inserts one placeholder character per bookmark or
 * note, shifts every stored range by the placeholders before it, and applies the spans. listSpan
 * records what was applied, so later taps and actions can find spans by position. Dialog answers
 * come back through onActionSelected, addANote and delANote, which read the shared min/max range
 * set earlier, write changes to BibleDataBase, rebuild the text and post an UpdateHolderEvent.
 */
package king.james.bible.android.adapter.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;

import king.james.bible.android.adapter.recycler.BaseRecyclerViewAdapter;
import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.dialog.SelectActionDialog;
import king.james.bible.android.dialog.listener.AddANoteDialogListener;
import king.james.bible.android.event.UpdateHolderEvent;
import king.james.bible.android.fragment.book.BookPageFragment;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.BookmarkSpan;
import king.james.bible.android.model.CenterImageSpan;
import king.james.bible.android.model.DialogDataBookmark;
import king.james.bible.android.model.NoteSpan;
import king.james.bible.android.model.Paragraph;
import king.james.bible.android.model.SpanItem;
import king.james.bible.android.model.comparator.BookSpanComparator;
import king.james.bible.android.model.comparator.SpanItemComparator;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.utils.BibleToast;
import king.james.bible.android.utils.ScreenUtil;
import king.james.bible.android.utils.UrlUtil;
import king.james.bible.android.view.MarkerTextBookView;

import org.greenrobot.eventbus.EventBus;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

/**
 * Acts as the listener for both the select-action dialog and the add-note dialog. The current
 * range lives in the min and max fields, which selection handling, taps, dialogs and span building
 * all read and overwrite, so the order of calls decides which range an action works on.
 */
public class ParagraphViewHolder extends BaseRecyclerViewAdapter.BaseViewHolder implements SelectActionDialog.SelectActionDialogListener, AddANoteDialogListener {
    /**
     * Custom text view that paints the color backgrounds handed to it through init and reports
     * selection changes and taps back through OnSelectionListener.
     */
    private MarkerTextBookView textSpan;
    private float lineSpacing = 0;
    private Typeface typeface = Typeface.SANS_SERIF;
    private int textSizeSp = 0;
    private Button textItemMenuButton;
    private BiblePreferences preferences;
    private BibleDataBase bibleDB;
    /**
     * Icon bitmaps: a bookmark alone, a note alone, and a combined icon used when a bookmark and a
     * note share a range; bookmarkBm's width is also passed to the view as the icon width.
     */
    private Bitmap bookmarkBm, bookmarkNoteBm, noteBm;
    private Context mContext;
    private Paragraph mModel;
    /**
     * The text currently shown, rebuilt from the model's HTML on each refresh and then given
     * placeholder characters and spans; methods replace it with a new builder rather than editing
     * it in place.
     */
    private SpannableStringBuilder builder;
    private MarkerTextBookView.OnSelectionListener listener;
    private ActionMode.Callback callback;
    /**
     * Shared current range in the shown text, set by showAdd, showAddClick, the note dialogs and
     * correctMinMax, and reused as loop temporaries by updateList and addSpanColor, which leave
     * them at the last span processed.
     */
    private int max, min;
    /**
     * Raw selection bounds captured when the menu button is tapped; they may come in either order,
     * so min and max are taken from them.
     */
    private int selStart, selEnd;
    /**
     * Text copied or shared by the copy and share actions, cut from the view at the moment the
     * menu button is tapped.
     */
    private CharSequence selectedText;
    /**
     * One SpanItem for each span applied to the builder, each holding its BookSpan and both its
     * stored range and its range in the shown text; taps and toggles search it by position.
     */
    private List<SpanItem> listSpan = new ArrayList<>();
    /**
     * Words to highlight on the next refresh; an empty string turns highlighting off.
     */
    private String searchText = "";
    /**
     * The text selection's action mode, kept so that it can be finished and its title cleared from
     * outside the callback.
     */
    private ActionMode modeRoot;
    /**
     * Line of the last selection start or tap, or -1 when nothing is tracked; a second tap on the
     * same line hides the menu button instead of resolving a span.
     */
    private int positionLineRoot = -1;
    /**
     * End line of the current selection, or -1; when the selection listener reports -1 here, it
     * finishes the action mode.
     */
    private int positionLineEndRoot = -1;
    /**
     * Set when the action dialog opens. It blocks selection and tap handling until the dialog
     * answers or the action mode is destroyed.
     */
    private boolean isShowDialog = false;
    /**
     * Gate for tap handling. Destroying the action mode sets it false, so the next tap made while
     * the button is visible is swallowed and only re-arms the flag.
     */
    private boolean isOpenActionMode = true;
    private boolean exactPhrase;
    /**
     * One-shot flag checked by clickSpan: when true, the next tap only clears it and resets
     * positionLineRoot.
     */
    private boolean hideSelectActionDialog;
    /**
     * The paragraph's index on its page; note dialog callbacks are matched against it so that only
     * the right holder acts.
     */
    private int itemPosition = -1;
    private FragmentManager fragmentManager;
    /**
     * Page index, -1 until setPagePosition runs; dialog callbacks for other pages are ignored by
     * comparing against it.
     */
    private int pagePosition = -1;
    /**
     * Font-size limits read from resources on each updateView; oneCutSizeSp is a third of the
     * range and is used to scale the menu button on tablets.
     */
    private int textSizeSpMin = 0;
    private int textSizeSpMax = 0;
    private int correctSizeDefault = 0;
    private int oneCutSizeSp = 0;
    private RelativeLayout rlMain;
    /**
     * The paragraph's bookmarks and notes, kept sorted with BookSpanComparator. Each one owns a
     * placeholder character in builder, so every position after it is shifted by one.
     */
    private List<BookSpan> listNoColor = new ArrayList<>();
    /**
     * Supplies the return position and the offset coefficient for dialogs; it is used without a
     * null check, so it must be set before any tap or menu action.
     */
    private BookPageFragment.ScrollHandler mScrollHandler;
    /**
     * Stores the icons and positions only; views are looked up later in mapViews, and the page
     * position and scroll handler come through their setters.
     */
    public ParagraphViewHolder(final View itemView, Bitmap bookmarkBm, Bitmap noteBm, Bitmap bookmarkNoteBm, int itemPosition, final FragmentManager fragmentManager) {
        super(itemView);
        this.bookmarkBm = bookmarkBm;
        this.bookmarkNoteBm = bookmarkNoteBm;
        this.noteBm = noteBm;
        this.itemPosition = itemPosition;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Must match the page index that dialogs send back, or onActionSelected, addANote and delANote
     * ignore their callbacks.
     */
    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setScrollHandler(BookPageFragment.ScrollHandler scrollHandler) {
        this.mScrollHandler = scrollHandler;
    }

    /**
     * Binds the row's views and the database and preference singletons, then installs the
     * selection listeners; this must run before updateView, which uses all of them.
     */
    @Override
    protected void mapViews(View rootView) {
        textItemMenuButton = rootView.findViewById(R.id.text_item_menu_button);
        textSpan = rootView.findViewById(R.id.item_text);
        rlMain = rootView.findViewById(R.id.rlMain);
        bibleDB = BibleDataBase.getInstance();
        preferences = BiblePreferences.getInstance();
        initListener();
    }

    /**
     * Installs two hooks on the text view: an action mode callback that blanks the system
     * selection menu, and a selection listener that places and arms the custom menu button.
     * Running it again replaces both and re-arms isOpenActionMode.
     */
    public void initListener() {
        isOpenActionMode = true;
        callback = new ActionMode.Callback() {
            // Returning false reports no menu change, but the items are still blanked in place
            // each time the mode is prepared.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                return false;
            }

            // Keeps the mode in modeRoot and clears its title and subtitle, so the selection bar
            // shows no text.
            public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                isOpenActionMode = true;
                hideMenu(menu);
                modeRoot = mode;
                modeRoot.setTitle("");
                modeRoot.setSubtitle("");
                // Runs hideMenu again 300 ms later on this thread's looper, so items present in
                // the menu at that time are disabled and blanked too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMenu(menu);
                    }
                }, 300);
                return true;
            }

            // Disables every item and its group and blanks its title. On releases before O_MR1
            // with more than two items, it also removes each group it saw; removal waits until
            // after the loop so the indexes used above stay valid.
            private void hideMenu(Menu menu) {
                List<Integer> groupIds = new ArrayList<>();
                for (int i = 0; i < menu.size(); i++) {
                    menu.setGroupEnabled(menu.getItem(i).getGroupId(), false);
                    if (!groupIds.contains(menu.getItem(i).getGroupId())) {
                        groupIds.add(menu.getItem(i).getGroupId());
                    }
                    menu.getItem(i).setEnabled(false);
                    menu.getItem(i).setTitle("");
                }
                if ((menu.size() > 2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1)) {
                    for (Integer groupId : groupIds) {
                        menu.removeGroup(groupId);
                    }
                }
            }

            // Resets line tracking and the dialog flag. isOpenActionMode becomes false, so the
            // next tap made while the button is showing is swallowed.
            public void onDestroyActionMode(ActionMode mode) {
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                isShowDialog = false;
                isOpenActionMode = false;
                if (modeRoot != null) {
                    modeRoot.setTitle("");
                    modeRoot.setSubtitle("");
                }
            }

            // Consumes the click and only attaches a listener that finishes the mode when the item
            // is clicked later.
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mode.finish();
                        return false;
                    }
                });
                return true;
            }
        };
        textSpan.setCustomSelectionActionModeCallback(callback);

        listener = new MarkerTextBookView.OnSelectionListener() {
            @Override
            public void onSelectionChanged(int startLinePosition, int endLinePosition, int offsetLine) {
                // Line of the current selection start, falling back to 0 when the view reports -1
                // for it.
                int positionLineStart = textSpan.getPositionLineStart(textSpan.getSelectionStart()) > -1 ? textSpan.getPositionLineStart(textSpan.getSelectionStart()) : 0;
                isOpenActionMode = true;
                // Reacts only when no action dialog is open and the reported start line matches
                // the line of the actual selection start.
                if (!isShowDialog && positionLineStart == startLinePosition) {
                    // First-line selection with nothing tracked and no end line: the button is
                    // shown at once at the given offset.
                    if (startLinePosition == 0 && positionLineRoot == -1 && endLinePosition == -1) {
                        textItemMenuButton.setY(offsetLine);
                        textItemMenuButton.setVisibility(View.VISIBLE);
                        showAdd();
                    } else {
                        // Otherwise the start line is recorded, the button appears only once an
                        // end line is known, and an end line of -1 finishes the action mode;
                        // errors from finishing are swallowed.
                        positionLineRoot = startLinePosition;
                        if (endLinePosition != -1) {
                            textItemMenuButton.setY(offsetLine);
                            textItemMenuButton.setVisibility(View.VISIBLE);
                            showAdd();
                        }
                        positionLineEndRoot = endLinePosition;
                        if (positionLineEndRoot == -1 && modeRoot != null) {
                            try {
                                modeRoot.finish();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onClickChanged(int position, int startLine) {
                // A tap made while the button is hidden always proceeds. A tap made while it is
                // visible proceeds only if the action mode was not destroyed in between.
                isOpenActionMode = (textItemMenuButton.getVisibility() == View.GONE) || isOpenActionMode;
                textItemMenuButton.setVisibility(View.GONE);
                if (!isShowDialog && isOpenActionMode) {
                    // A tap on a new line resolves a link or span at the tapped offset; a second
                    // tap on the same line clears tracking and leaves the button hidden.
                    if (startLine != positionLineRoot) {
                        positionLineRoot = startLine;
                        textItemMenuButton.setY(startLine);
                        // A tap inside the current min..max range keeps the button hidden here,
                        // although clickSpan may show it again if the tap hits a span.
                        if (max >= position && position >= min) {
                            textItemMenuButton.setVisibility(View.GONE);
                        }
                        clickSpan(position);
                    } else {
                        positionLineRoot = -1;
                        positionLineEndRoot = -1;
                        textItemMenuButton.setVisibility(View.GONE);
                    }
                } else {
                    isOpenActionMode = true;
                }
            }
        };
        textSpan.setOnSelectionViewListener(listener);
    }

    /**
     * Resolves a tapped character offset in three steps: a link inside the current selection opens
     * the book dialog; otherwise the first bookmark or note covering the offset, and then the
     * first listSpan item covering it, becomes the range for the menu button. Each range test
     * accepts one character past the end, where an icon placeholder can sit: a range 10..15
     * matches taps at 10 through 16.
     */
    private void clickSpan(int position) {
        if (hideSelectActionDialog) {
            hideSelectActionDialog = false;
            positionLineRoot = -1;
            return;
        }
        // Links are checked only when the tap falls inside the current selection bounds.
        if (position <= textSpan.getSelectionEnd() && position >= textSpan.getSelectionStart()) {
            URLSpan[] spans = builder.getSpans(position, position, URLSpan.class);
            if (spans.length > 0) {
                BookUrl url = UrlUtil.convertUrl(spans[0].getURL());
                // A link that UrlUtil cannot convert stops the tap here without clearing line
                // tracking.
                if (url == null) {
                    return;
                }
                DialogUtil.showBookDialog(fragmentManager, url, mScrollHandler.getPositionReturn(), pagePosition);
                positionLineRoot = -1;
                positionLineEndRoot = -1;
                return;
            }
        }
        // Sorted first, so the earliest bookmark or note in comparator order wins when ranges
        // overlap.
        sortListNoColor(listNoColor);
        textItemMenuButton.setVisibility(View.GONE);
        for (BookSpan bookSpan : listNoColor) {
            if (bookSpan.getStartOffsetPosition() <= position && bookSpan.getEndOffsetPosition() + 1 >= position) {
                showAddClick(bookSpan.getStartPosition(), bookSpan.getEndPosition());
                return;
            }
        }
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getPositionSpanMin() <= position && spanItem.getPositionMax() + 1 >= position) {
                showAddClick(spanItem.getPositionSpanMin(), spanItem.getPositionMax());
                return;
            }
        }
    }


    /**
     * Keeps the current exactPhrase setting; only the search text changes.
     */
    public void updateView(Object model, String searchText) {
        setSearchText(searchText, exactPhrase);
        updateView(model);
    }

    /**
     * Redraws with the current preferences, for example after a font or spacing change.
     */
    public void updateView() {
        // A holder not filled yet has no model to redraw.
        if (mModel == null) {
            return;
        }
        updateView(mModel);
    }

    /**
     * Works in two passes. The row is hidden and given the plain parsed text at once. A runnable
     * posted to the view's queue then rebuilds the text with placeholders and spans, shows the
     * row, and hands the background colors to the view, so the unstyled text is never visible.
     */
    @Override
    public void updateView(Object model) {
        rlMain.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        mContext = itemView.getContext();
        // Font limits and the button's base size come from resources; for example, a range of 12
        // to 30 sp gives oneCutSizeSp = 6.
        textSizeSpMax = mContext.getResources().getInteger(R.integer.max_font_size);
        textSizeSpMin = mContext.getResources().getInteger(R.integer.min_font_size);
        correctSizeDefault = mContext.getResources().getDimensionPixelSize(R.dimen.button_size);
        oneCutSizeSp = (textSizeSpMax - textSizeSpMin) / 3;
        textSizeSp = (int) preferences.getTextSize();
        lineSpacing = preferences.getSpacing();
        typeface = preferences.getTypeface();
        updateSizeButton(textItemMenuButton);
        // The model must be a Paragraph; any other type throws ClassCastException.
        mModel = (Paragraph) model;
        // Missing span lists are replaced with empty ones so that later loops and additions can
        // run without null checks.
        if (mModel.getBookSpanList() == null) {
            mModel.setBookSpanList(new ArrayList<BookSpan>());
        }
        if (mModel.getBookSpanListNoColor() == null) {
            mModel.setBookSpanListNoColor(new ArrayList<BookSpan>());
        }
        textItemMenuButton.setVisibility(View.GONE);
        textSpan.setTypeface(typeface);
        textSpan.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textSpan.setLineSpacing(0, lineSpacing);
        Spannable spannable = new SpannableString(Html.fromHtml(mModel.getText()));
        builder = new SpannableStringBuilder().append(spannable);
        if (listSpan == null) {
            listSpan = new ArrayList<>();
        }
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
        textSpan.post(new Runnable() {
            @Override
            public void run() {
                // Reparsed rather than reusing the first builder, because initSpan inserts
                // placeholder characters and must start from text that has none.
                Spannable spannable = new SpannableString(Html.fromHtml(mModel.getText()));
                builder = new SpannableStringBuilder().append(spannable);
                initSpan();
                textSpan.setText(builder, TextView.BufferType.SPANNABLE);
                rlMain.setVisibility(View.VISIBLE);
                // Recomputes the model spans' offsets and passes them to the view, which paints
                // the color backgrounds.
                updateColorBack();
            }
        });
    }

    /**
     * Passes the spans and bookmarks to the view for painting, then records a SpanItem for each of
     * the eight color types. Underline, bookmark and note spans are left out because updateList
     * has already recorded them. min and max end at the last span's range.
     */
    private void addSpanColor(List<BookSpan> newListBookSpan) {
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), newListBookSpan, listNoColor);
        if (newListBookSpan != null && !newListBookSpan.isEmpty()) {
            for (BookSpan bookSpan : newListBookSpan) {
                min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
                max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();
                switch (bookSpan.getBookSpanType()) {
                    case BackgroundYellow:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.BackgroundYellow, min, max));
                        break;
                    case BackgroundPink:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.BackgroundPink, min, max));
                        break;
                    case BackgroundGreen:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.BackgroundGreen, min, max));
                        break;
                    case BackgroundBlue:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.BackgroundBlue, min, max));
                        break;
                    case Color5:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.Color5, min, max));
                        break;
                    case Color6:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.Color6, min, max));
                        break;
                    case Color7:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.Color7, min, max));
                        break;
                    case Color8:
                        listSpan.add(new SpanItem(bookSpan, BookSpanType.Color8, min, max));
                }

            }
        }
    }

    /**
     * Highlights every case-insensitive occurrence of the whole phrase, or of each space-separated
     * word, using the opposite theme's title color as the text color and the current theme's title
     * color as the background. Each search restarts one character after the last hit, so
     * overlapping hits count: "aa" in "aaa" is marked at 0 and at 1.
     */
    private void initSearch() {
        String[] listWord;
        if (exactPhrase) {
            listWord = new String[]{searchText};
        } else {
            listWord = searchText.split(" ");
        }
        int countEntry;
        for (String s : listWord) {
            countEntry = -1;
            while (true) {
                countEntry = builder.toString().toLowerCase().indexOf(s.toLowerCase(), countEntry + 1);
                if (countEntry >= 0) {
                    int highlightColor = preferences.isNightMode() ? mContext.getResources().getColor(R.color.night_title_book) : mContext.getResources().getColor(R.color.day_title_book);
                    int textColor = preferences.isNightMode() ? mContext.getResources().getColor(R.color.day_title_book) : mContext.getResources().getColor(R.color.night_title_book);
                    builder.setSpan(new ForegroundColorSpan(textColor), countEntry, countEntry + s.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new BackgroundColorSpan(highlightColor), countEntry, countEntry + s.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Only a zero-length word can produce a hit at the end index (a doubled space
                    // in the search text yields one); this check stops that loop.
                    if (countEntry >= builder.toString().length()) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    private void sortListNoColor(List<BookSpan> list) {
        Collections.sort(list, new BookSpanComparator());
    }

    private void sortListSpan() {
        Collections.sort(listSpan, new SpanItemComparator());
    }

    /**
     * Starts a fresh build: clears listSpan, takes both span lists from the model (listNoColor
     * then shares the model's list), and sorts the bookmarks and notes so that placeholders are
     * inserted in order.
     */
    private void initSpan() {
        List<BookSpan> newListBookSpan;
        if (!listSpan.isEmpty()){
            listSpan.clear();
        }
        newListBookSpan = mModel.getBookSpanList();
        listNoColor = mModel.getBookSpanListNoColor();
        sortListNoColor(listNoColor);
        updateList(newListBookSpan);
    }

    /**
     * Rebuilds the text from the BookSpans now held in listSpan rather than the model's list, so
     * callers must update listSpan first; the builder is reparsed clean because updateList adds
     * placeholders again.
     */
    private void updateListItems() {
        List<BookSpan> newListBookSpan = new ArrayList<>();
        for (SpanItem spanItem : listSpan) {
            newListBookSpan.add(spanItem.getBookSpan());
        }
        Spannable spannable = new SpannableString(Html.fromHtml(mModel.getText()));
        builder = new SpannableStringBuilder().append(spannable);
        listSpan.clear();
        updateList(newListBookSpan);
    }

    /**
     * Inserts the placeholder characters, recomputes offsets, applies search highlighting, then
     * underline, bookmark and note spans, and finally records color spans. The i-th sorted
     * bookmark or note is inserted at its end plus i, since i placeholders already sit before it:
     * bookmarks ending at 5 and 12 get placeholders at 5 and 13.
     */
    private void updateList(List<BookSpan> newListBookSpan) {
        BookSpan nBS;
        BookSpan oBS;
        // Insert a placeholder character after each bookmark/note span to hold its icon
        for (int i = 0; i < listNoColor.size(); i++) {
            nBS = listNoColor.get(i);
            // A dot marks a new icon position; a bookmark or note sharing its start or end with
            // the previous one gets a space instead.
            boolean add = true;
            if (i > 0) {
                oBS = listNoColor.get(i - 1);
                add = !(nBS.getStartPosition() == oBS.getStartPosition() || nBS.getEndPosition() == oBS.getEndPosition());
            }
            int insertPosition = nBS.getEndPosition() + i;
            // When a plain span encloses this bookmark or note, the insertion point drops back to
            // the span's own end without the shift.
            for (BookSpan bookSpan : newListBookSpan) {
                if (!bookSpan.getBookSpanType().equals(BookSpanType.Bookmark)
                        && !bookSpan.getBookSpanType().equals(BookSpanType.Note) &&
                        bookSpan.getEndPosition() > nBS.getEndPosition() && bookSpan.getStartPosition() < nBS.getStartPosition()) {
                    insertPosition -= i;
                    break;
                }
            }
            // A point past the end is clamped to just before the last character: with length 20
            // and a point of 22, the insert goes at 19; a point equal to the length appends.
            if (builder.length() < insertPosition) {
                insertPosition = builder.length() - 1;
            }
            builder = new SpannableStringBuilder().append(builder.subSequence(0, insertPosition)).append(add ? "." : " ")
                    .append(builder.subSequence(insertPosition, builder.length()));
        }
        // Offsets are recomputed before any span is placed, because min and max below add each
        // span's offset to its stored range.
        editList(newListBookSpan);
        // Search highlighting is applied before the user spans, on the text that already has its
        // placeholders.
        if (searchText.length() > 0) {
            initSearch();
        }
        if (newListBookSpan == null) {
            return;
        }
        if (newListBookSpan.isEmpty()) {
            refreshList();
            updateColorBack(listSpan);
            return;
        }
        int offsetPositionMax;
        for (BookSpan bookSpan : newListBookSpan) {
            // For bookmarks and notes, counts neighbours sharing an edge, which moves the icon
            // past their placeholders.
            offsetPositionMax = countOffsetMax(newListBookSpan, bookSpan);
            min = bookSpan.getStartPosition() + bookSpan.getOffsetPosition();
            max = bookSpan.getEndPosition() + bookSpan.getOffsetPosition();
            // A bookmark or note enclosed by another span has its offset taken back out, matching
            // the unshifted placeholder inserted above.
            if (bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note)) {
                for (BookSpan bookSpan1 : newListBookSpan) {
                    if (bookSpan1.getEndPosition() > bookSpan.getEndPosition() && bookSpan1.getStartPosition() < bookSpan.getStartPosition()) {
                        min = min - bookSpan.getOffsetPosition();
                        max = max - bookSpan.getOffsetPosition();
                        break;
                    }
                }
            }
            switch (bookSpan.getBookSpanType()) {
                case Underline:
                    UnderlineSpan underlineSpan = new UnderlineSpan();
                    builder.setSpan(underlineSpan, min, max, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    listSpan.add(new SpanItem(bookSpan, underlineSpan, min, max));
                    break;
                case Bookmark:
                    // A bookmark already recorded with this exact range ends the whole method, so
                    // the remaining spans and addSpanColor are not processed on this pass.
                    if (isOverlapPosition(BookSpanType.Bookmark)) return;
                    // Uses the combined icon when a note with the same range has already been
                    // recorded, so the result depends on the list order.
                    Bitmap bookmarkBitmap = isOverlapPosition(BookSpanType.Note) ? bookmarkNoteBm : bookmarkBm;
                    CenterImageSpan imageSpan = new CenterImageSpan(mContext, bookmarkBitmap, lineSpacing);
                    StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                    BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, imageSpan);
                    listSpan.add(new SpanItem(bookSpan, bookmarkSpan, min, max));
                    try {
                        // The icon covers the one placeholder character after the range. An index
                        // error skips the icon and the italic style, but the SpanItem is already
                        // recorded.
                        builder.setSpan(imageSpan, max + offsetPositionMax, max + 1 + offsetPositionMax, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(styleSpan, min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception ignored) {
                    }
                    break;
                case Note:
                    if (isOverlapPosition(BookSpanType.Note)) return;
                    Bitmap noteBitmap = isOverlapPosition(BookSpanType.Bookmark) ? bookmarkNoteBm : noteBm;
                    CenterImageSpan imageNoteSpan = new CenterImageSpan(mContext, noteBitmap, lineSpacing);
                    StyleSpan styleNoteSpan = new StyleSpan(Typeface.BOLD_ITALIC);
                    NoteSpan noteSpan = new NoteSpan(styleNoteSpan, imageNoteSpan);
                    listSpan.add(new SpanItem(bookSpan, noteSpan, min, max));
                    try {
                        builder.setSpan(imageNoteSpan, max + offsetPositionMax, max + 1 + offsetPositionMax, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } catch (Exception ignored) {
                    }
                    // The note's style is applied outside the try, so an index error here is not
                    // swallowed.
                    builder.setSpan(styleNoteSpan, min, max, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }
        // Runs only when no early return was taken above.
        addSpanColor(newListBookSpan);
    }

    /**
     * Counts, for a bookmark or note, the other spans ending where it ends but starting earlier,
     * plus the bookmarks and notes starting where it starts but ending earlier. The count is added
     * to max to place the icon.
     */
    private int countOffsetMax(List<BookSpan> bookSpans, BookSpan bookSpan) {
        int number = 0;
        for (BookSpan bookSpanFromList : bookSpans) {
            // The type test is on the span being placed, not the list item, so underlines and
            // colors always get 0. For a note 5..10 with a highlight 2..10 and a bookmark 5..8,
            // the result is 2.
            if (!(bookSpan.getBookSpanType().equals(BookSpanType.Bookmark) || bookSpan.getBookSpanType().equals(BookSpanType.Note))) {
                continue;
            }
            if (bookSpan.getEndPosition() == bookSpanFromList.getEndPosition() && bookSpan.getStartPosition() > bookSpanFromList.getStartPosition()) {
                number++;
            }
            if (bookSpan.getStartPosition() == bookSpanFromList.getStartPosition() && bookSpan.getEndPosition() > bookSpanFromList.getEndPosition()
                    && (bookSpanFromList.getBookSpanType().equals(BookSpanType.Bookmark)
                    || bookSpanFromList.getBookSpanType().equals(BookSpanType.Note))) {
                number++;
            }
        }
        return number;
    }

    /**
     * True when listSpan already has an item of this type whose shown-text range equals the
     * current min and max, so callers must set min and max first.
     */
    private boolean isOverlapPosition(BookSpanType type) {
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getBookSpan().getBookSpanType().equals(type) && spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                return true;
            }
        }
        return false;
    }

    /**
     * The offset coefficient for this row comes from the scroll handler, and the dialog is tagged
     * with the page and item positions so that its answer can be routed back.
     */
    private void showDialog() {
        float offsetCoefficient = mScrollHandler.getOffsetCoefficient(itemPosition);
        DialogUtil.showSelectActionDialog(fragmentManager, pagePosition, offsetCoefficient, getItemPosition());
    }

    /**
     * Arms the button so that, when tapped, it reads the selection at that moment. If the text
     * view has lost focus, min and max stay 0 and selectedText is empty.
     */
    private void showAdd() {
        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;
                min = 0;
                max = 0;
                if (textSpan.isFocused()) {
                    selStart = textSpan.getSelectionStart();
                    selEnd = textSpan.getSelectionEnd();
                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }
                // Cut from the view's current text, which includes placeholder characters;
                // copyString strips them later.
                selectedText = textSpan.getText().subSequence(min, max);
                showDialog();
            }
        });
    }

    /**
     * Shows the button for a tapped span. min and max are fixed now, while the text is cut only
     * when the button is tapped.
     */
    private void showAddClick(int startPosition, int endPosition) {
        textItemMenuButton.setVisibility(View.VISIBLE);
        min = Math.max(0, Math.min(startPosition, endPosition));
        max = Math.max(0, Math.max(startPosition, endPosition));
        textItemMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowDialog = true;
                selectedText = textSpan.getText().subSequence(min, max);
                showDialog();
            }
        });
    }

    /**
     * Handles the action dialog's answer for this page: it resets the tracking state, then adds or
     * removes the chosen bookmark, note, underline or color, or copies or shares selectedText. The
     * dialog's getPageSelStart value is forwarded as the offset coefficient for the update event.
     */
    @Override
    public void onActionSelected(int pagePos, SelectActionDialog.DialogActions action, DialogDataBookmark dataObj) {
        if (pagePosition == pagePos && dataObj != null) {
            positionLineRoot = -1;
            positionLineEndRoot = -1;
            isShowDialog = false;
            textItemMenuButton.setVisibility(View.GONE);
            // A null action only closes the interaction; nothing is changed.
            if (action == null) {
                return;
            }
            switch (action) {
                case bookmark:
                    addRemBookmarkSpan(BookSpanType.Bookmark, dataObj.getPageSelStart());
                    break;
                case off:
                    removeAllBackgroundSpan(dataObj.getPageSelStart());
                    break;
                case note:
                    addRemNoteSpan(dataObj.getPageSelStart());
                    break;
                case uline:
                    addRemBackgroundSpan(BookSpanType.Underline, dataObj.getPageSelStart());
                    break;
                case color_2:
                    addRemBackgroundSpan(BookSpanType.BackgroundYellow, dataObj.getPageSelStart());
                    break;
                case color_1:
                    addRemBackgroundSpan(BookSpanType.BackgroundBlue, dataObj.getPageSelStart());
                    break;
                case color_3:
                    addRemBackgroundSpan(BookSpanType.BackgroundPink, dataObj.getPageSelStart());
                    break;
                case color_4:
                    addRemBackgroundSpan(BookSpanType.BackgroundGreen, dataObj.getPageSelStart());
                    break;
                case color_5:
                    addRemBackgroundSpan(BookSpanType.Color5, dataObj.getPageSelStart());
                    break;
                case color_6:
                    addRemBackgroundSpan(BookSpanType.Color6, dataObj.getPageSelStart());
                    break;
                case color_7:
                    addRemBackgroundSpan(BookSpanType.Color7, dataObj.getPageSelStart());
                    break;
                case color_8:
                    addRemBackgroundSpan(BookSpanType.Color8, dataObj.getPageSelStart());
                    break;
                case copy:
                    copyString();
                    break;
                case share:
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // The selected text is read as HTML and flattened to plain text before
                        // sharing.
                        String text = Html.fromHtml(selectedText.toString()).toString();
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        itemView.getContext().startActivity(Intent.createChooser(shareIntent, "Share Text"));
                    } catch (Exception ignored) {
                    }
                    break;
            }
            positionLineRoot = -1;
        }
    }

    /**
     * Copies selectedText without its placeholder dots. A dot is kept only when it is followed by
     * a space and an uppercase letter, so "In the. beginning" becomes "In the beginning" while
     * "end. The" keeps its dot. The last two characters are always kept, and text of three
     * characters or fewer is copied unchanged.
     */
    private void copyString() {
        ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = Html.fromHtml(selectedText.toString()).toString();
        if (text != null && text.length() > 3) {
            // Drop the placeholder dots, keeping those that end a sentence
            String t = "";
            // Stops two characters early so that the lookahead at i + 2 stays inside the string.
            for (int i = 0; i < text.length() - 2; i++) {
                if (text.substring(i, i + 1).equals(".")) {
                    if (text.substring(i + 1, i + 2).equals(" ")
                            && Character.isUpperCase(text.substring(i + 2, i + 3).codePointAt(0))) {
                        t += text.substring(i, i + 1);
                    }
                } else {
                    t += text.substring(i, i + 1);
                }
            }
            t += text.substring(text.length() - 2, text.length() - 1);
            t = t + text.substring(text.length() - 1);
            text = t;
        }
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        BibleToast.showShortDurationToast(itemView.getContext(), R.string.copied);
    }

    /**
     * The new span's offset is the number of bookmarks and notes starting before min; for example,
     * bookmarks starting at 3 and 9 with min 10 give 2.
     */
    private BookSpan initBookSpan(BookSpanType bookSpanType, String text) {
        int offsetPosition = 0;
        for (BookSpan bookSpan : listNoColor) {
            if (min > bookSpan.getStartPosition()) {
                offsetPosition++;
            }
        }
        BookSpan bookSpan = createBookSpan(offsetPosition, text);
        bookSpan.setBookSpanType(bookSpanType);
        return bookSpan;
    }

    /**
     * Copies the paragraph's identity, stamps the current time, and takes the range from the min
     * and max fields.
     */
    private BookSpan createBookSpan(int offsetPosition, String text) {
        BookSpan bookSpan = new BookSpan();
        bookSpan.setCommentId(mModel.getCommentId());
        bookSpan.setPosition(mModel.getPosition());
        bookSpan.setChapterId(mModel.getChapterId());
        bookSpan.setChapterRootId(mModel.getChapterRootId());
        bookSpan.setDate(new Date().getTime());
        bookSpan.setStartPosition(min);
        bookSpan.setEndPosition(max);
        bookSpan.setOffsetPosition(offsetPosition);
        if (text != null) {
            bookSpan.setText(text);
        }
        return bookSpan;
    }

    /**
     * Doubles single quotes and prefixes question marks with a slash before the text is stored in
     * both the model and the database. Then it adds the span to the model, optionally calls
     * correctDownSpan, and stores the id returned by the insert.
     */
    private BookSpan saveBookSpan(BookSpanType bookSpanType, String text, boolean newLine) {
        if (text != null) {
            text = text.replace("\'", "\'\'");
            text = text.replace("?", "/?");
        }
        BookSpan bookSpan = initBookSpan(bookSpanType, text);
        mModel.getBookSpanList().add(bookSpan);
        if (newLine) {
            bookSpan.correctDownSpan();
        }
        bookSpan.setId(bibleDB.createBookSpan(bookSpan));
        return bookSpan;
    }

    /**
     * Writes the new text to the database and swaps the model entry with the same start, end and
     * type. listSpan and listNoColor are not changed and nothing is redrawn.
     */
    private void updateBookSpan(long id, BookSpanType bookSpanType, String text) {
        if (text != null) {
            text = text.replace("\'", "\'\'");
            text = text.replace("?", "/?");
        }
        BookSpan bookSpan = initBookSpan(bookSpanType, text);
        bookSpan.setId(id);
        bibleDB.updateBookSpan(bookSpan);
        for (BookSpan bs : mModel.getBookSpanList()) {
            if (bs.getStartPosition() == bookSpan.getStartPosition() && bs.getEndPosition() == bookSpan.getEndPosition()
                    && bs.getBookSpanType().equals(bookSpan.getBookSpanType())) {
                mModel.getBookSpanList().set(mModel.getBookSpanList().indexOf(bs), bookSpan);
                break;
            }
        }
    }

    /**
     * Removes the span from the model and the database only; callers update listSpan, listNoColor
     * and the text themselves.
     */
    private void removeBookSpan(BookSpan bookSpan) {
        mModel.getBookSpanList().remove(bookSpan);
        List<Long> list = new ArrayList<>();
        list.add(bookSpan.getId());
        bibleDB.deleteBookSpanByIds(list);
    }

    /**
     * After deleting from the model and the database, recomputes offsets, rebuilds the text from
     * listSpan, and passes the spans to the view for repainting.
     */
    private void removeAllBookSpan(List<Long> list, List<BookSpan> bookSpans) {
        if (!bookSpans.isEmpty()) {
            for (BookSpan bookSpan : bookSpans) {
                mModel.getBookSpanList().remove(bookSpan);
            }
        }
        bibleDB.deleteBookSpanByIds(list);
        refreshList();
        updateListItems();
        updateColorBack(listSpan);
    }

    /**
     * Removes every underline and color whose range lies inside min..max, in either stored or
     * shown coordinates, then rebuilds and redraws. The float parameter only travels into the
     * update event.
     */
    private void removeAllBackgroundSpan(float offsetCoefficient) {
        List<Integer> forRemoved = new ArrayList<>();
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() >= min && spanItem.getPositionSpanMax() <= max) || (spanItem.getPositionMin() >= min && spanItem.getPositionMax() <= max)) {
                if (spanItem.getSpanUnderline() != null) {
                    builder.removeSpan(spanItem.getSpanUnderline());
                    forRemoved.add(listSpan.indexOf(spanItem));
                }
                if (spanItem.isColorSpan()) {
                    forRemoved.add(listSpan.indexOf(spanItem));
                }
            }
        }
        SpanItem removeSpanItem;
        List<SpanItem> removeListSpanItems = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        List<BookSpan> bookSpans = new ArrayList<>();
        // Indexes are gathered during the scan and removed afterward, so listSpan is not changed
        // while it is being iterated.
        for (Integer aForRemoved : forRemoved) {
            removeSpanItem = listSpan.get(aForRemoved);
            removeListSpanItems.add(removeSpanItem);
            bookSpans.add(listSpan.get(aForRemoved).getBookSpan());
            ids.add(listSpan.get(aForRemoved).getId());
        }
        if (!removeListSpanItems.isEmpty()) {
            for (SpanItem removeListSpanItem : removeListSpanItems) {
                listSpan.remove(removeListSpanItem);
            }
        }
        removeAllBookSpan(ids, bookSpans);
        textSpan.updateNoColorList(listNoColor);
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, offsetCoefficient));
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Sets each recorded span's offset to the number of bookmarks and notes ending at or before
     * its start: a span starting at 20 with bookmarks ending at 5 and 18 and a note ending at 25
     * gets 2.
     */
    private void refreshList() {
        for (SpanItem spanItem : listSpan) {
            spanItem.getBookSpan().setOffsetPosition(0);
            for (BookSpan bookSpan : listNoColor) {
                if (spanItem.getBookSpan().getStartPosition() >= bookSpan.getEndPosition()) {
                    spanItem.getBookSpan().upOffsetPosition();
                }
            }
        }
    }

    /**
     * Toggles a bookmark on the current range. The scan looks for a bookmark with this exact range
     * to remove, notes a note on the same range (combined icon), and otherwise stops at the first
     * span containing the range, mapping min and max back to stored coordinates. If nothing is
     * found, a bookmark is saved and recorded; if one is found, it is deleted. Both paths end by
     * rebuilding the text and posting an update event.
     */
    private void addRemBookmarkSpan(BookSpanType bookSpanType, float offsetCoefficient) {
        // listSpan is sorted with SpanItemComparator, so the scan below visits items in that order.
        sortListSpan();
        int spanItemPosition = -1;
        boolean newLine = true;
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                    || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanBookmark() != null) {
                    spanItemPosition = listSpan.indexOf(spanItem);
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        min = spanItem.getPositionSpanMin();
                        max = spanItem.getPositionSpanMax();
                    }
                }
                if (spanItem.getSpanNote() != null) {
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        min = spanItem.getPositionSpanMin();
                        max = spanItem.getPositionSpanMax();
                    }
                    newLine = false;
                }
                // After an exact match, scanning goes on unless a bookmark has been found beyond
                // the first item.
                if (spanItemPosition <= 0) continue;
            } else if (spanItem.getPositionMin() > min || spanItem.getPositionMax() < max) continue;
            else if (textSpan.isAligned(max, spanItem.getPositionMax())) {
                correctMinMax(spanItem);
            }
            newLine = false;
            break;
        }
        // No bookmark matched, so a new one is added unless an identical one is already recorded;
        // newLine false here means another span shares or contains the range.
        if (spanItemPosition == -1) {
            if (isOverlapPosition(BookSpanType.Bookmark)) return;
            Bitmap bookmarkBitmap = newLine ? bookmarkBm : bookmarkNoteBm;
            CenterImageSpan imageSpan = new CenterImageSpan(mContext, bookmarkBitmap, lineSpacing);
            StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
            BookmarkSpan bookmarkSpan = new BookmarkSpan(styleSpan, imageSpan);
            BookSpan bookSpan = saveBookSpan(bookSpanType, null, newLine);
            bookSpan.setOffsetPosition(0);
            // Offset is the number of bookmarks and notes starting at or before min, excluding one
            // with exactly the same range.
            for (BookSpan bookSpan1 : listNoColor) {
                if (bookSpan1.getStartPosition() <= min && !(bookSpan1.getStartPosition() == min && bookSpan1.getEndPosition() == max))
                    bookSpan.upOffsetPosition();
            }
            listNoColor.add(bookSpan);
            sortListNoColor(listNoColor);
            // Recorded in shown-text coordinates taken from the BookSpan, unlike underlines and
            // colors, which use stored positions.
            SpanItem spanItem = new SpanItem(bookSpan, bookmarkSpan, bookSpan.getStartOffsetPosition(), bookSpan.getEndOffsetPosition());
            listSpan.add(spanItem);
            refreshList();
        } else {
            removeBookSpan(listSpan.get(spanItemPosition).getBookSpan());
            SpanItem spanItem = listSpan.get(spanItemPosition);
            listSpan.remove(spanItem);
            listNoColor.remove(spanItem.getBookSpan());
            sortListNoColor(listNoColor);
            refreshList();
        }
        // This order matters: the view gets the new bookmark list, the text is rebuilt from
        // listSpan, other holders are notified, and then the view shows the new builder.
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, offsetCoefficient));
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * The paragraph's position on its page, given at construction.
     */
    public int getItemPosition() {
        return itemPosition;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    /**
     * Saves a note from the note dialog for this page and item. A note already recorded with this
     * range and a positive id only has its text updated, with no redraw. Otherwise a new note is
     * saved at the dialog's range, mapped to stored coordinates through a bookmark with the same
     * range or the first containing span.
     */
    @Override
    public void addANote(long spanId, String note, float offsetCoefficient, int min, int max, int itemPosition, int pagePos) {
        // Inside this method, min and max are the parameters, so the comparisons below keep using
        // the dialog's values even after this.min and this.max change.
        if ((pagePosition != pagePos) || (itemPosition != getItemPosition())) return;
        this.min = min;
        this.max = max;
        boolean newLine = true;
        if (isOverlapPosition(BookSpanType.Note) && (spanId > 0)) {
            updateBookSpan(spanId, BookSpanType.Note, note);
            return;
        } else {
            sortListSpan();
            for (SpanItem spanItem : listSpan) {
                if (((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                        || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max))
                        && spanItem.getSpanBookmark() != null) {
                    if (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max) {
                        this.min = spanItem.getPositionSpanMin();
                        this.max = spanItem.getPositionSpanMax();
                    }
                } else if ((spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max)
                        || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max)) {
                    correctMinMax(spanItem);
                } else
                    continue;

                newLine = false;
                break;
            }
            // The combined icon is chosen when a bookmark or containing span was found during the
            // scan.
            Bitmap noteBitmap = newLine ? noteBm : bookmarkNoteBm;
            CenterImageSpan imageNoteSpan = new CenterImageSpan(mContext, noteBitmap, lineSpacing);
            StyleSpan styleNoteSpan = new StyleSpan(Typeface.BOLD_ITALIC);
            NoteSpan noteSpan = new NoteSpan(styleNoteSpan, imageNoteSpan);
            BookSpan bookSpan = saveBookSpan(BookSpanType.Note, note, newLine);
            bookSpan.setOffsetPosition(0);
            // Counts bookmarks and notes starting at or before the dialog's min, which becomes the
            // new note's offset.
            for (BookSpan bookSpan1 : listNoColor) {
                if (bookSpan1.getStartPosition() <= min)
                    bookSpan.upOffsetPosition();
            }
            listNoColor.add(bookSpan);
            sortListNoColor(listNoColor);
            SpanItem spanItem = new SpanItem(bookSpan, noteSpan, bookSpan.getStartOffsetPosition(), bookSpan.getEndOffsetPosition());
            listSpan.add(spanItem);
            refreshList();
        }
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, offsetCoefficient));
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Deletes the note whose range matches the current min and max fields, which were set by
     * addRemNoteSpan or openNoteDialog before the dialog opened. The last match in the list wins,
     * and nothing happens when none is found.
     */
    @Override
    public void delANote(long spanId, float offsetCoefficient, int itemPosition, int pagePos) {
        if ((pagePosition != pagePos) || (itemPosition != getItemPosition())) return;
        int spanItemPosition = -1;
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                    || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanNote() != null) {
                    if (spanItem.getPositionMin() == min)
                        min = spanItem.getPositionSpanMin();
                    if (spanItem.getPositionMax() == max)
                        max = spanItem.getPositionSpanMax();
                    spanItemPosition = listSpan.indexOf(spanItem);
                }
            }
        }
        if (spanItemPosition == -1) {
            return;
        }
        removeBookSpan(listSpan.get(spanItemPosition).getBookSpan());
        SpanItem spanItem = listSpan.get(spanItemPosition);
        listSpan.remove(spanItem);
        listNoColor.remove(spanItem.getBookSpan());
        sortListNoColor(listNoColor);
        refreshList();
        textSpan.updateNoColorList(listNoColor);
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, offsetCoefficient));
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Does not change any span itself. It opens the note dialog with -1 for a new note or the
     * existing note's id, and the dialog then answers through addANote or delANote with the range
     * passed here.
     */
    private void addRemNoteSpan(float offsetCoefficient) {
        int spanItemPosition = -1;
        for (SpanItem spanItem : listSpan) {
            if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                    || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                if (spanItem.getSpanNote() != null) {
                    spanItemPosition = listSpan.indexOf(spanItem);
                    if (spanItem.getPositionMin() == min)
                        min = spanItem.getPositionSpanMin();
                    if (spanItem.getPositionMax() == max)
                        max = spanItem.getPositionSpanMax();
                }
            }
        }
        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        if (spanItemPosition == -1) {
            DialogUtil.showAddANoteBookDialog(fragmentManager, -1, title, offsetCoefficient, min, max, getItemPosition(), pagePosition);
        } else {
            DialogUtil.showAddANoteBookDialog(fragmentManager, listSpan.get(spanItemPosition).getId(), title, offsetCoefficient, min, max, getItemPosition(), pagePosition);
        }
    }

    /**
     * Sets min and max from the recorded item with this id, in shown-text coordinates, and opens
     * the note dialog for it. If no item matches, the current range is used.
     */
    public void openNoteDialog(long id, float offsetCoefficient) {
        for (SpanItem spanItem : listSpan) {
            if (spanItem.getId() == id) {
                min = spanItem.getPositionMin();
                max = spanItem.getPositionMax();
            }
        }
        String title = bibleDB.getTitleName(mModel.getChapterId(), mModel.getCommentId());
        DialogUtil.showAddANoteBookDialog(fragmentManager, id, title, offsetCoefficient, min, max, getItemPosition(), pagePosition);
    }

    /**
     * Toggles an underline or color on the current range. An underline with the same range, or a
     * color of the same type, is removed. A color of a different type on the same range is deleted
     * as it is met, and the chosen type is then added. Otherwise a new span is saved at the range,
     * mapped through the first span that shares or contains it.
     */
    private void addRemBackgroundSpan(BookSpanType bookSpanType, float offsetCoefficient) {
        boolean newLine = true;
        int spanItemPosition = -1;
        try {
            sortListSpan();
            for (SpanItem spanItem : listSpan) {
                if (bookSpanType == BookSpanType.Underline) {
                    if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                            || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                        if (spanItem.getSpanUnderline() != null) {
                            spanItemPosition = listSpan.indexOf(spanItem);
                            continue;
                        } else {
                            if (spanItem.getPositionMin() == min)
                                min = spanItem.getPositionSpanMin();
                            if (spanItem.getPositionMax() == max)
                                max = spanItem.getPositionSpanMax();
                        }
                    } else if ((spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max)
                            || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max))
                        correctMinMax(spanItem);
                    else continue;
                } else if ((spanItem.getPositionSpanMin() == min && spanItem.getPositionSpanMax() == max)
                        || (spanItem.getPositionMin() == min && spanItem.getPositionMax() == max)) {
                    if (spanItem.isColorSpan()) {
                        spanItemPosition = listSpan.indexOf(spanItem);
                        if (bookSpanType != spanItem.getColorBackground()) {
                            // Replace a different color: drop the old one and keep scanning
                            removeBookSpan(listSpan.get(spanItemPosition).getBookSpan());
                            SpanItem spanItem1 = listSpan.get(spanItemPosition);
                            listSpan.remove(spanItem1);
                            spanItemPosition = -1;
                            continue;
                        } else {
                            continue;
                        }
                    } else {
                        if (spanItem.getPositionMin() == min)
                            min = spanItem.getPositionSpanMin();
                        if (spanItem.getPositionMax() == max)
                            max = spanItem.getPositionSpanMax();
                    }
                } else if ((spanItem.getPositionSpanMin() <= min && spanItem.getPositionSpanMax() >= max)
                        || (spanItem.getPositionMin() <= min && spanItem.getPositionMax() >= max))
                    correctMinMax(spanItem);
                else continue;
                newLine = false;
                break;
            }
        } catch (ConcurrentModificationException e) {
            // Reached after an old color was removed mid-scan; the scan counts as finding nothing,
            // and newLine keeps its last value.
            spanItemPosition = -1;
        }
        // Both new kinds are recorded in stored coordinates, taken from the saved BookSpan's start
        // and end.
        if (spanItemPosition == -1) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            if (bookSpanType == BookSpanType.Underline) {
                BookSpan bookSpan = saveBookSpan(bookSpanType, null, newLine);
                SpanItem spanItem = new SpanItem(bookSpan, underlineSpan, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            } else {
                BookSpan bookSpan = saveBookSpan(bookSpanType, null, newLine);
                SpanItem spanItem = new SpanItem(bookSpan, bookSpanType, bookSpan.getStartPosition(), bookSpan.getEndPosition());
                listSpan.add(spanItem);
            }
        } else {
            removeBookSpan(listSpan.get(spanItemPosition).getBookSpan());
            listSpan.remove(listSpan.get(spanItemPosition));
        }
        updateListItems();
        EventBus.getDefault().post(new UpdateHolderEvent(pagePosition, itemPosition, offsetCoefficient));
        textSpan.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Maps the current range from shown coordinates to stored coordinates using a span that
     * contains it, keeping its length. A shared start maps from the start: item shown start 14,
     * stored start 12, range 14..20 becomes 12..18. A shared end maps from the end. Otherwise the
     * item's offset is subtracted: offset 2 turns 16..19 into 14..17.
     */
    private void correctMinMax(SpanItem spanItemDef) {
        int length = max - min;
        if (spanItemDef.getPositionMin() == min) {
            min = spanItemDef.getPositionSpanMin();
            max = min + length;
        } else {
            if (spanItemDef.getPositionMax() == max) {
                max = spanItemDef.getPositionSpanMax();
                min = max - length;
            } else {
                int offsetPos = spanItemDef.getBookSpan().getOffsetPosition();
                min = min - offsetPos;
                max = max - offsetPos;
            }
        }
    }

    /**
     * Recomputes offsets on the model's own span list and gives it to the view for painting; an
     * empty list returns early and leaves the view's previous data in place.
     */
    private void updateColorBack() {
        List<BookSpan> newListBookSpan = mModel.getBookSpanList();
        if (newListBookSpan.isEmpty()) {
            return;
        }
        editList(newListBookSpan);
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), newListBookSpan, listNoColor);
    }

    /**
     * Same hand-off as above but built from listSpan, followed by a redraw of the view.
     */
    private void updateColorBack(List<SpanItem> spanList) {
        List<BookSpan> newListBookSpan = new ArrayList<>();
        for (SpanItem spanItem : spanList) {
            newListBookSpan.add(spanItem.getBookSpan());
        }
        textSpan.init(textSpan.getLineHeight(), bookmarkBm.getWidth(), newListBookSpan, listNoColor);
        textSpan.invalidate();
    }

    /**
     * Sets each span's offset to the number of bookmarks and notes ending at or before its start.
     * A bookmark or note also counts one that it fully encloses, and one that it straddles by
     * starting inside it and ending after it. For example, a note 4..12 over a bookmark 6..9 gets
     * one extra.
     */
    private void editList(List<BookSpan> spanList) {
        for (BookSpan span1 : spanList) {
            span1.setOffsetPosition(0);
            for (BookSpan bookSpan : listNoColor) {
                if (span1.getStartPosition() >= bookSpan.getEndPosition())
                    span1.upOffsetPosition();
                else {
                    if (span1.equals(bookSpan))
                        continue;
                    if ((span1.getEndPosition() == bookSpan.getEndPosition()) && span1.getStartPosition() == bookSpan.getStartPosition())
                        continue;
                    if (!(span1.getBookSpanType().equals(BookSpanType.Bookmark) || span1.getBookSpanType().equals(BookSpanType.Note)))
                        continue;
                    if (span1.getStartPosition() < bookSpan.getStartPosition() && span1.getEndPosition() > bookSpan.getEndPosition()) {
                        span1.upOffsetPosition();
                    } else if (span1.getStartPosition() > bookSpan.getStartPosition() && span1.getStartPosition() < span1.getEndPosition() && span1.getEndPosition() > bookSpan.getEndPosition()) {
                        span1.upOffsetPosition();
                    }
                }
            }
        }

    }

    /**
     * On tablets only, scales the button by which third of the font range the current size falls
     * in: with 12..30 sp and a cut of 6, sizes below 18 give 1, sizes 18 to 23 give 1.5, and sizes
     * 24 and up give 2.
     */
    private void updateSizeButton(Button textItemMenuButton) {
        if (!ScreenUtil.getInstance().isTablet()) return;
        ViewGroup.LayoutParams params = textItemMenuButton.getLayoutParams();
        double correct = 1;
        if (textSizeSpMax - textSizeSp > 2 * oneCutSizeSp) {
            correct = 1;
        } else if (textSizeSpMax - textSizeSp > oneCutSizeSp) {
            correct = 1.5;
        } else {
            correct = 2;
        }
        int size = (int) (correctSizeDefault * (correct));
        params.width = size;
        params.height = size;
        textItemMenuButton.setLayoutParams(params);

    }

    /**
     * Takes effect on the next updateView, which rebuilds the highlighting.
     */
    public void setSearchText(String searchText, boolean exactPhrase) {
        this.searchText = searchText;
        this.exactPhrase = exactPhrase;
    }

    /**
     * Calls the destroy hook directly, so tracking state is reset even when no mode is open; it
     * then closes and finishes any open mode and drops focus. An unfocused view is left untouched.
     */
    public void hideTextSelection() {
        if (!textSpan.isFocused()) {
            return;
        }
        callback.onDestroyActionMode(modeRoot);
        if (modeRoot != null) {
            modeRoot.getMenu().close();
            modeRoot.finish();
        }
        textSpan.clearFocus();
    }

    public MarkerTextBookView getTextSpan() {
        return this.textSpan;
    }

    /**
     * Clears line tracking and hides the button; isShowDialog is left as it is.
     */
    @Override
    public void dismiss() {
        positionLineRoot = -1;
        positionLineEndRoot = -1;
        textItemMenuButton.setVisibility(View.GONE);
    }
}
