/*
 * Drives the header at the top of a book page: it shows the chapter title, a bookmark toggle for
 * the whole header and a row of link views. The constructor resolves day or night colors from
 * BiblePreferences and looks up the child views, so the layout passed in must contain btnBookmark,
 * headerTextView and linksLinearLayout. initHeader loads the stored header bookmark id into idRoot
 * and wires the toggle, initLinkView appends one link per call, and initBookmarkImage keeps the
 * icon in step with idRoot.
 */
package king.james.bible.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.dialog.DialogUtil;
import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.navigation.PositionReturn;
import king.james.bible.android.utils.BiblePreferences;
import king.james.bible.android.view.builder.BookParagraphBuilder;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class BookPageHeaderHolder {

    private RelativeLayout mHeaderView;
    private TextView mHeaderTextView;
    private LinearLayout linksLinearLayout;
    private BiblePreferences preferences;
    private ImageView btnBookmark;
    private FragmentManager fragmentManager;
    /**
     * Id of the stored header bookmark, or -1 when there is none; initBookmarkImage and the toggle
     * both test for -1.
     */
    private long idRoot = -1L;
    private int colorBackground;
    private int colorText;
    private int colorTextSearch;
    private String searchText = "";
    private boolean searchTitle = false;
    private boolean exactPhrase = false;

    public BookPageHeaderHolder(final RelativeLayout mHeaderView, final FragmentManager fragmentManager) {
        this.mHeaderView = mHeaderView;
        this.fragmentManager = fragmentManager;
        preferences = BiblePreferences.getInstance();
        // The background follows the current mode and the search text takes the opposite mode's
        // color; the text color ends up with the same choice as the background.
        int colorResIdBg = preferences.isNightMode() ? R.color.night_title_book : R.color.day_title_book;
        colorBackground = this.mHeaderView.getContext().getResources().getColor(colorResIdBg);
        int colorTextSearchResId = preferences.isNightMode() ? R.color.day_title_book : R.color.night_title_book;
        colorTextSearch = this.mHeaderView.getContext().getResources().getColor(colorTextSearchResId);
        int colorResId = !preferences.isNightMode() ? R.color.day_title_book : R.color.night_title_book;
        colorText = this.mHeaderView.getContext().getResources().getColor(colorResId);
        mapViews(this.mHeaderView);
    }

    private void mapViews(View view) {
        // btnBookmark is looked up on mHeaderView, which the constructor also passes in as view,
        // so all three lookups search the same layout.
        btnBookmark = this.mHeaderView.findViewById(R.id.btnBookmark);
        mHeaderTextView = view.findViewById(R.id.headerTextView);
        linksLinearLayout = view.findViewById(R.id.linksLinearLayout);
    }

    public void initHeader(final Comment mComment, final long rootChapterId) {
        // A null comment leaves the header untouched: no title, no click listener, and the
        // bookmark icon keeps its previous state.
        if (mComment == null) {
            return;
        }
        final BookParagraphBuilder mBookParagraphBuilder = new BookParagraphBuilder(this.mHeaderView.getContext());
        final BibleDataBase dataBase = BibleDataBase.getInstance();
        // Reads the header bookmark id for this comment so the icon shows on or off before any
        // click; each call reloads it.
        idRoot = dataBase.getBookSpanRoot(mComment.getId());
        initBookmarkImage();
        // Toggles the header bookmark: creates it when absent, deletes it otherwise
        btnBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating stores a new span anchored at offset 0 and keeps the returned id, so
                // the next click deletes that same row; deleting resets idRoot to -1. Both paths
                // refresh the icon.
                if (idRoot == -1L) {
                    BookSpan mBookSpan = mBookParagraphBuilder.createHeaderBookSpan(mComment.getId(), mComment.getChapterId(), rootChapterId);
                    mBookSpan.setOffsetPosition(0);
                    idRoot = dataBase.createBookSpan(mBookSpan);
                    initBookmarkImage();
                } else {
                    dataBase.deleteBookSpan(idRoot, mComment.getId());
                    idRoot = -1L;
                    initBookmarkImage();
                }
            }
        });
        mBookParagraphBuilder.prepareHeaderText(mHeaderTextView, mComment.getTitle());
    }

    public void initLinkView(final BookUrl bookUrl, String linkText, final int pagePosition) {
        // A null url adds no link.
        if (bookUrl == null) {
            return;
        }
        // The PositionReturn created with -1 and 0f is the one whose values are saved on click and
        // which is handed to the dialog.
        final PositionReturn newPositionReturn = new PositionReturn(-1, 0f);
        BookParagraphBuilder mBookParagraphBuilder = new BookParagraphBuilder(this.mHeaderView.getContext());
        View createHeaderLinkView = mBookParagraphBuilder.createHeaderLinkView(linkText);
        // Each call appends a link to linksLinearLayout; nothing here removes earlier links.
        linksLinearLayout.addView(createHeaderLinkView);
        createHeaderLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the current page, the PositionReturn values and the back-mode flag
                // through preferences.save() before the dialog opens.
                preferences.setCurrentPageBook(pagePosition);
                preferences.setFirstVisibleItemPositionBook(newPositionReturn.getLastFullLoadPosition());
                preferences.setFirstVisibleLinePositionBook(newPositionReturn.getOffsetCoefficient());
                preferences.setNeedToBackMode(true);
                preferences.save();
                DialogUtil.showBookDialog(fragmentManager, bookUrl, newPositionReturn, pagePosition);
            }
        });
    }

    /**
     * Only stores the id; call initBookmarkImage afterwards to update the icon.
     */
    public void setIdRoot(long idRoot) {
        this.idRoot = idRoot;
    }

    public void initBookmarkImage() {
        int bookmarkResourceId = idRoot == -1L ? R.drawable.bookmarks_root_off : R.drawable.bookmarks_root_on;
        btnBookmark.setImageResource(bookmarkResourceId);
    }

    public void invalidate() {
        BookParagraphBuilder mBookParagraphBuilder = new BookParagraphBuilder(this.mHeaderView.getContext());
        // Reapplies the header text view setup from BookParagraphBuilder, then redraws the header.
        mBookParagraphBuilder.prepareHeaderTextView(mHeaderTextView);
        mHeaderView.invalidate();
    }

    public int getHeight() {
        // Returns 0 until the header has been laid out, as Android views report no size before
        // layout.
        return mHeaderView.getHeight();
    }
}
