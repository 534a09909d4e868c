/*
 * Keeps the reading settings (text size, line spacing, font name, current page, scroll position of
 * the first visible item and two search flags) in memory and mirrors them to a private
 * SharedPreferences file. Callers share one instance from getInstance and must call init with a
 * Context before restore or save do anything, since both return early without one. init sets
 * fallback values, then restore overwrites them from storage. Setters change only memory; nothing
 * is stored until save writes every field.
 */
package king.james.bible.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

class BookPreferences {

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static BookPreferences INSTANCE = null;

	private Context mContext;
	private float textSize;
	private float spacing;
	private String fontType;
	private int currentPage;
	private int firstVisibleItemPositionBook;
	private float firstVisibleLinePositionBook;
	private boolean exactPhrase;
	private boolean searchSelectAll;

	public BookPreferences() {
	}

	/**
	 * Checks again inside the lock so two threads that both pass the first check still create a
	 * single instance.
	 */
	public static BookPreferences getInstance() {
		if (INSTANCE == null)
			synchronized (BookPreferences.class) {
				if (INSTANCE == null)
					INSTANCE = new BookPreferences();
			}
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		textSize = 0f;
		spacing = 0f;
		fontType = "Sans";
		exactPhrase = false;
		searchSelectAll = false;
		currentPage = 0;
		firstVisibleItemPositionBook = 0;
		// When a context is present, the stored values replace the fallbacks set above.
		restore();
	}

	public void restore() {
		if (mContext == null) return;
		SharedPreferences pref = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
		if (pref == null) return;
		// Defaults depend on the device: with no stored "Size", a tablet gets 19 and a phone 16.
		// Spacing likewise gets 1.2 or 1.05.
		textSize = pref.getFloat("Size", ScreenUtil.getInstance().isTablet() ? 19f : 16f);
		spacing = pref.getFloat("Spacing", ScreenUtil.getInstance().isTablet() ? 1.2f : 1.05f);
		fontType = pref.getString("Font", "Sans");
		currentPage = pref.getInt("CurrentPage", 0);
		// A missing key yields -1 here, not the 0 that init sets, so a -1 shows that no position
		// was ever stored.
		firstVisibleItemPositionBook = pref.getInt("firstVisibleItemPositionBook", -1);
		// The stored key name differs from the field name. save must keep using this same key or
		// restored values fall back to 0.
		firstVisibleLinePositionBook = pref.getFloat("itemOffsetCoefficientBook", 0);
		exactPhrase = pref.getBoolean("exact_phrase", false);
		searchSelectAll = pref.getBoolean("searchSelectAll", false);
	}

	public void save() {
		if (mContext == null) return;
		SharedPreferences pref = mContext.getSharedPreferences(Param.PREFS_KEY, Context.MODE_PRIVATE);
		if (pref == null) return;

		SharedPreferences.Editor editor = pref.edit();
		if (editor == null) return;

		editor.putFloat("Size", textSize);
		editor.putFloat("Spacing", spacing);
		editor.putString("Font", fontType);
		editor.putInt("CurrentPage", currentPage);
		editor.putInt("firstVisibleItemPositionBook", firstVisibleItemPositionBook);
		editor.putFloat("itemOffsetCoefficientBook", firstVisibleLinePositionBook);
		editor.putBoolean("exact_phrase", exactPhrase);
		editor.putBoolean("searchSelectAll", searchSelectAll);
		// apply writes in the background and reports no failure, so a lost write goes unnoticed.
		editor.apply();
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getSpacing() {
		return spacing;
	}

	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	public String getFontType() {
		return fontType;
	}

	public void setFontType(String fontType) {
		this.fontType = fontType;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getFirstVisibleItemPositionBook() {
		return firstVisibleItemPositionBook;
	}

	public void setFirstVisibleItemPositionBook(int firstItemPosition) {
		this.firstVisibleItemPositionBook = firstItemPosition;
	}

	public float getFirstVisibleLinePositionBook() {
		return firstVisibleLinePositionBook;
	}

	public void setFirstVisibleLinePositionBook(float firstLinePosition) {
		this.firstVisibleLinePositionBook = firstLinePosition;
	}

	public boolean isBookExactPhrase() {
		return exactPhrase;
	}

	public void setBookExactPhrase(boolean exactPhrase) {
		this.exactPhrase = exactPhrase;
	}

	public boolean isBookSearchSelectAll() {
		return searchSelectAll;
	}

	public void setBookSearchSelectAll(boolean bookSearchSelectAll) {
		this.searchSelectAll = bookSearchSelectAll;
	}

	private static abstract class Param {

		/**
		 * The file name comes from the class's full name, so renaming or moving the class points
		 * to a new, empty file.
		 */
		public static final String PREFS_KEY = BookPreferences.class.getName() + "_preference";
	}
}
