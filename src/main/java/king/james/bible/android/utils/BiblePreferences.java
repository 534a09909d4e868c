/*
 * There is one shared instance. init keeps the application context, hands it to BookPreferences
 * and then loads both stores. restore and save always act on BookPreferences first and only then
 * read or write this class's own keys in a private SharedPreferences file; without a context they
 * stop after BookPreferences. The text, font, book page, scroll and book search getters and
 * setters only forward to BookPreferences. Mode, night mode, the back-mode flag and the Bible page
 * are held in fields here.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

/**
 * The settings as the screens see them. Reading and search values of the book are kept by
 * BookPreferences; the mode, day/night and Bible place are stored here. Setters change memory
 * only until save().
 */
public class BiblePreferences {

    public enum AppMode {
        BIBLE, BOOK
    }

    /**
     * The file name is this class's full name plus "_preference", so values stored before are
     * found again only while the class keeps that name.
     */
    private static final String PREFS_KEY = BiblePreferences.class.getName() + "_preference";
    private static BiblePreferences INSTANCE = null;

    /**
     * Fetched when this instance is built, so the shared BookPreferences exists before init passes
     * it a context.
     */
    private final BookPreferences bookPreferences = BookPreferences.getInstance();
    private Context mContext;
    /**
     * BOOK until restore reads a stored mode or setAppMode changes it.
     */
    private AppMode appMode = AppMode.BOOK;
    private boolean nightMode;
    private boolean needToBackMode;
    /**
     * Starts true and has only a setter; neither restore nor save touches it.
     */
    private boolean loadScreen = true;
    private int currentPageBible;
    private boolean noAdsMenu;

    public static BiblePreferences getInstance() {
        if (INSTANCE == null)
            synchronized (BiblePreferences.class) {
                if (INSTANCE == null)
                    INSTANCE = new BiblePreferences();
            }
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept instead of the caller's, so this long-lived instance
        // does not hold an activity alive.
        mContext = context.getApplicationContext();
        bookPreferences.init(mContext);
        // restore runs after bookPreferences.init, so BookPreferences already has its context when
        // it reloads.
        restore();
    }

    public void restore() {
        bookPreferences.restore();
        // Before init there is no context, so only BookPreferences reloads and the fields here
        // keep their current values.
        if (mContext == null) return;
        SharedPreferences pref = mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // A missing key gives BOOK. A stored string that names no AppMode makes valueOf throw
        // IllegalArgumentException.
        appMode = AppMode.valueOf(pref.getString("AppMode", AppMode.BOOK.name()));
        nightMode = pref.getBoolean("NightMode", false);
        needToBackMode = pref.getBoolean("NeedToBackMode", false);
        currentPageBible = pref.getInt("CurrentPageBible", 0);
        noAdsMenu = pref.getBoolean("NoAdsMenu", false);
    }

    public void save() {
        bookPreferences.save();
        if (mContext == null) return;
        // apply writes in the background and returns at once. The fields already hold the values,
        // so reads right after save see them.
        mContext.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putString("AppMode", appMode.name())
                .putBoolean("NightMode", nightMode)
                .putBoolean("NeedToBackMode", needToBackMode)
                .putInt("CurrentPageBible", currentPageBible)
                .apply();
    }

    public AppMode getAppMode() {
        return appMode;
    }

    public void setAppMode(AppMode appMode) {
        this.appMode = appMode;
    }

    public boolean isBook() {
        return appMode == AppMode.BOOK;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public boolean isDayMode() {
        return !nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isNeedToBackMode() {
        return needToBackMode;
    }

    public void setNeedToBackMode(boolean needToBackMode) {
        this.needToBackMode = needToBackMode;
    }

    public void setLoadScreen(boolean loadScreen) {
        this.loadScreen = loadScreen;
    }

    public int getCurrentPageBible() {
        return currentPageBible;
    }

    public void setCurrentPageBible(int currentPageBible) {
        this.currentPageBible = currentPageBible;
    }

    /**
     * A stored flag; nothing in the app sets it.
     */
    public boolean noAdsMenuEnabled() {
        return noAdsMenu;
    }

    public float getTextSize() {
        return bookPreferences.getTextSize();
    }

    public void setTextSize(float textSize) {
        bookPreferences.setTextSize(textSize);
    }

    public float getSpacing() {
        return bookPreferences.getSpacing();
    }

    public void setSpacing(float spacing) {
        bookPreferences.setSpacing(spacing);
    }

    public String getFontType() {
        return bookPreferences.getFontType();
    }

    public void setFontType(String fontType) {
        bookPreferences.setFontType(fontType);
    }

    /**
     * "Serif" and "Monospace" name those families; anything else is sans serif.
     */
    public Typeface getTypeface() {
        // A switch on a String calls hashCode, so getFontType must not return null here. Any
        // unknown name, for example "Sans", falls to the default.
        switch (getFontType()) {
            case "Serif":
                return Typeface.SERIF;
            case "Monospace":
                return Typeface.MONOSPACE;
            default:
                return Typeface.SANS_SERIF;
        }
    }

    public int getCurrentPageBook() {
        return bookPreferences.getCurrentPage();
    }

    public void setCurrentPageBook(int currentPage) {
        bookPreferences.setCurrentPage(currentPage);
    }

    public int getFirstVisibleItemPositionBook() {
        return bookPreferences.getFirstVisibleItemPositionBook();
    }

    public void setFirstVisibleItemPositionBook(int position) {
        bookPreferences.setFirstVisibleItemPositionBook(position);
    }

    public float getFirstVisibleLinePositionBook() {
        return bookPreferences.getFirstVisibleLinePositionBook();
    }

    public void setFirstVisibleLinePositionBook(float position) {
        bookPreferences.setFirstVisibleLinePositionBook(position);
    }

    public boolean isBookExactPhrase() {
        return bookPreferences.isBookExactPhrase();
    }

    public void setBookExactPhrase(boolean exactPhrase) {
        bookPreferences.setBookExactPhrase(exactPhrase);
    }

    public boolean isBookSearchSelectAll() {
        return bookPreferences.isBookSearchSelectAll();
    }

    public void setBookSearchSelectAll(boolean selectAll) {
        bookPreferences.setBookSearchSelectAll(selectAll);
    }
}
