/*
 * Configures the side menu for the current app mode, Bible or book. The constructor looks up every
 * menu item in the activity and gives them all one shared click listener, which therefore has to
 * tell items apart by view id. prepareMenuMode first hides every mode-dependent item, then shows
 * the set for the current mode plus the items common to both, and finally prepareModeMenuMode
 * shows the switch to the other mode and sets the title. A missing app mode is treated as BIBLE in
 * both methods.
 */
package king.james.bible.android.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import king.james.bible.android.utils.BiblePreferences;

import tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR.R;

public class MenuAppModeHolder {

    private View menuBibleItem;
    private View menuBookItem;
    private TextView menuTitle;
    private View menuBookmarks;
    private LinearLayout menuSettings;
    private LinearLayout noAdvertisingBtn;
    private View menuNotes;
    private View menuHighlights;
    private View menuDailyVerses;
    private View menuDailyReading;
    private View menuFeedback;
    private View menuDayNight;
    private View menuReadBible;
    private View menuShare;

    public MenuAppModeHolder(Activity activity, View.OnClickListener mOnClickListener) {
        // All these ids must exist in the activity's layout; the listener calls that follow throw
        // on any view that was not found.
        menuBibleItem = activity.findViewById(R.id.bibleMode);
        menuBookItem = activity.findViewById(R.id.bookMode);
        menuTitle = activity.findViewById(R.id.menu_title);
        menuSettings = activity.findViewById(R.id.menu_settings);
        noAdvertisingBtn = activity.findViewById(R.id.menu_no_advertising);
        menuBookmarks = activity.findViewById(R.id.menu_bookmarks);
        menuHighlights = activity.findViewById(R.id.menu_highlights);
        menuNotes = activity.findViewById(R.id.menu_notes);
        menuDailyVerses = activity.findViewById(R.id.daily_verses);
        menuDailyReading = activity.findViewById(R.id.daily_reading);
        menuFeedback = activity.findViewById(R.id.menu_feedback);
        menuDayNight = activity.findViewById(R.id.menu_day_night);
        menuReadBible = activity.findViewById(R.id.read_bible);
        menuShare = activity.findViewById(R.id.shareMenu);
        menuBibleItem.setOnClickListener(mOnClickListener);
        menuBookItem.setOnClickListener(mOnClickListener);
        menuBookmarks.setOnClickListener(mOnClickListener);
        menuNotes.setOnClickListener(mOnClickListener);
        menuHighlights.setOnClickListener(mOnClickListener);
        menuDailyVerses.setOnClickListener(mOnClickListener);
        menuDailyReading.setOnClickListener(mOnClickListener);
        menuFeedback.setOnClickListener(mOnClickListener);
        menuDayNight.setOnClickListener(mOnClickListener);
        menuReadBible.setOnClickListener(mOnClickListener);
        menuShare.setOnClickListener(mOnClickListener);
        // The no-ads item is shown only when the preference allows it; prepareMenuMode checks this
        // again, so a later change takes effect there.
        noAdvertisingBtn.setVisibility(BiblePreferences.getInstance().noAdsMenuEnabled() ? View.VISIBLE : View.GONE);
        menuSettings.setOnClickListener(mOnClickListener);
        noAdvertisingBtn.setOnClickListener(mOnClickListener);
    }

    public void prepareMenuMode() {
        BiblePreferences preferences = BiblePreferences.getInstance();
        // Everything is hidden first so that items from the previous mode do not stay visible
        // after a switch.
        menuDailyReading.setVisibility(View.GONE);
        menuDailyVerses.setVisibility(View.GONE);
        menuBookmarks.setVisibility(View.GONE);
        menuNotes.setVisibility(View.GONE);
        menuHighlights.setVisibility(View.GONE);
        menuSettings.setVisibility(View.GONE);
        menuDayNight.setVisibility(View.GONE);
        menuFeedback.setVisibility(View.GONE);
        menuShare.setVisibility(View.GONE);
        menuReadBible.setVisibility(View.GONE);
        // Example: with no mode stored, the BIBLE case runs and shows daily verses and daily
        // reading as well as bookmarks, notes, highlights and settings; BOOK mode shows only the
        // last four.
        BiblePreferences.AppMode appMode = preferences.getAppMode() == null ? BiblePreferences.AppMode.BIBLE : preferences.getAppMode();
        switch (appMode) {
            case BOOK: {
                menuBookmarks.setVisibility(View.VISIBLE);
                menuNotes.setVisibility(View.VISIBLE);
                menuHighlights.setVisibility(View.VISIBLE);
                menuSettings.setVisibility(View.VISIBLE);
                break;
            }
            case BIBLE: {
                menuDailyVerses.setVisibility(View.VISIBLE);
                menuDailyReading.setVisibility(View.VISIBLE);
                menuBookmarks.setVisibility(View.VISIBLE);
                menuNotes.setVisibility(View.VISIBLE);
                menuHighlights.setVisibility(View.VISIBLE);
                menuSettings.setVisibility(View.VISIBLE);
                break;
            }
        }
        // These items show in every mode; menuReadBible is not among them, so it stays hidden in
        // both.
        noAdvertisingBtn.setVisibility(BiblePreferences.getInstance().noAdsMenuEnabled() ? View.VISIBLE : View.GONE);
        menuDayNight.setVisibility(View.VISIBLE);
        menuFeedback.setVisibility(View.VISIBLE);
        menuShare.setVisibility(View.VISIBLE);
        // Handles the mode switch items and the title, which the visibility pass above leaves
        // alone.
        prepareModeMenuMode();
    }

    private void prepareModeMenuMode() {
        // Icons follow night mode, with the dark variants used at night; the labels are reset on
        // each call.
        BiblePreferences preferences = BiblePreferences.getInstance();
        ((ImageView) menuBibleItem.findViewById(R.id.bibleModeImageView)).setImageResource(preferences.isNightMode() ? R.drawable.ic_bible_dark : R.drawable.ic_bible);
        ((ImageView) menuBookItem.findViewById(R.id.bookModeImageView)).setImageResource(preferences.isNightMode() ? R.drawable.ic_book_dark : R.drawable.ic_book);
        ((TextView) menuBibleItem.findViewById(R.id.bibleModeTextView)).setText(R.string.bible_to_bible);
        ((TextView) menuBookItem.findViewById(R.id.bookModeTextView)).setText(R.string.book_to_book);
        BiblePreferences.AppMode appMode = preferences.getAppMode() == null ? BiblePreferences.AppMode.BIBLE : preferences.getAppMode();
        int textId = 0;
        // Only the item leading to the other mode is visible: in BOOK mode the Bible item shows
        // and the title is the book string, in BIBLE mode the Book item shows and the title is the
        // app name.
        switch (appMode) {
            case BOOK: {
                menuBibleItem.setVisibility(View.VISIBLE);
                menuBookItem.setVisibility(View.GONE);
                textId = R.string.book;
                break;
            }
            case BIBLE: {
                menuBibleItem.setVisibility(View.GONE);
                menuBookItem.setVisibility(View.VISIBLE);
                textId = R.string.app_name;
                break;
            }
        }
        menuTitle.setText(textId);
    }
}
