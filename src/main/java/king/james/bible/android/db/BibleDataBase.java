/*
 * Wraps one SQLite database behind a singleton. init opens it through Helper, and each query
 * method then goes through db(). A book page number is an OFFSET into the comments ordered by _id,
 * and readCommentPosition turns an id back into that number. Bible pages work the same way over
 * the distinct (book, chapter) pairs of the verses, ordered by book then chapter. Comment rows are
 * cached without their marks, while marks are read anew on each readCommentById, so added or
 * deleted marks show at once.
 */
package king.james.bible.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.james.bible.android.model.BookSpan;
import king.james.bible.android.model.BookSpanType;
import king.james.bible.android.model.BookUrl;
import king.james.bible.android.model.CChapter;
import king.james.bible.android.model.CChapterFind;
import king.james.bible.android.model.Comment;
import king.james.bible.android.model.PlanMode;
import king.james.bible.android.model.chapter.ChapterShortNameAndMode;

/**
 * The app's data in SQLite: the book's contents rows, comments and marks, the Bible verses and the
 * reading plan. The schema and sample data come from assets/data.sql on first run.
 * Pages are comments numbered 0.. in reading order; Bible pages are Bible chapters numbered 0..
 */
public class BibleDataBase {

    private static final String DB_NAME = "book.db";
    private static final int DB_VERSION = 1;
    /**
     * This order fixes the column indexes readSpans reads, from 0 for _id up to 10 for type.
     */
    private static final String SPAN_COLUMNS = "_id, comment_id, position, chapter_id, chapter_root_id, date, start_position, end_position, offset_position, text, type";
    /**
     * Types are stored as BookSpanType.name(), so these strings must equal those names for a
     * highlight to be found.
     */
    private static final String HIGHLIGHT_TYPES = "('BackgroundBlue','BackgroundYellow','BackgroundPink','BackgroundGreen','Color5','Color6','Color7','Color8','Underline')";
    /** A Bible page is a distinct (book, chapter) pair of the verses, in that order. */
    private static final String BIBLE_PAGES = "SELECT DISTINCT book_id, chapter FROM bible_verses";

    /**
     * Made on the first getInstance call and kept for the process.
     */
    private static BibleDataBase INSTANCE = null;

    /**
     * null until init; every query goes through db(), so init must run first.
     */
    private volatile Helper helper;
    /** Comment rows (no spans) already read, by id; filled on reading and by TextDataService. */
    private final Map<Long, Comment> commentCache = new HashMap<>();

    public static BibleDataBase getInstance() {
        if (INSTANCE == null)
            synchronized (BibleDataBase.class) {
                if (INSTANCE == null)
                    INSTANCE = new BibleDataBase();
            }
        return INSTANCE;
    }

    /** Opens the database with the app's context; on first run creates the schema and loads the sample data. */
    public synchronized void init(Context context) {
        // The application context is kept, so a recreated activity passes the same context and
        // keeps the open database.
        Context appContext = context.getApplicationContext();
        // The same application keeps its open database; another one (a new test) gets its own.
        if (helper != null && helper.context == appContext) {
            return;
        }
        // A different context closes the old database first.
        if (helper != null) {
            helper.close();
        }
        helper = new Helper(appContext);
        // Opening here runs Helper.onCreate when the file is new, so the asset load happens in
        // init, not on the first query.
        helper.getWritableDatabase();
        synchronized (commentCache) {
            // Cached rows may come from the closed database, so they are dropped.
            commentCache.clear();
        }
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper returns the already open database on later calls.
        return helper.getWritableDatabase();
    }

    // ---- book spans (marks) ----
    /** Inserts the span, returns the new row id. */
    public long createBookSpan(BookSpan bookSpan) {
        // SQLiteDatabase.insert gives -1 when the row cannot be inserted.
        return db().insert("book_spans", null, toValues(bookSpan));
    }

    public void updateBookSpan(BookSpan bookSpan) {
        // Matched by id alone; every column is rewritten from the span.
        db().update("book_spans", toValues(bookSpan), "_id = ?", new String[]{String.valueOf(bookSpan.getId())});
    }

    public void deleteBookSpan(long id, long commentId) {
        // Both values must match; an id that belongs to another comment deletes nothing.
        db().delete("book_spans", "_id = ? AND comment_id = ?", new String[]{String.valueOf(id), String.valueOf(commentId)});
    }

    public void deleteBookSpanByIds(List ids) {
        if (ids == null) return;
        SQLiteDatabase db = db();
        // One transaction: the deletes are kept together, or none is kept if one throws. Each
        // element becomes text through String.valueOf, so Long and String ids both work.
        db.beginTransaction();
        try {
            for (Object id : ids) {
                db.delete("book_spans", "_id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Null when there is no such row. */
    public BookSpan getBookSpan(long id) {
        List<BookSpan> list = readSpans("_id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Id of the comment's header bookmark (type Bookmark, position -1), or -1. */
    public long getBookSpanRoot(long commentId) {
        // With several header bookmarks, the oldest id wins.
        return readLong("SELECT _id FROM book_spans WHERE comment_id = ? AND position = -1 AND type = 'Bookmark' ORDER BY _id LIMIT 1", -1, String.valueOf(commentId));
    }

    /** Colour and underline spans. */
    public List<BookSpan> getAllHighlights() {
        return readSpans("type IN " + HIGHLIGHT_TYPES);
    }

    public List<BookSpan> getAllNotes() {
        return readSpans("type = 'Note'");
    }

    /** Bookmarks, the header ones (position -1) included. */
    public List<BookSpan> getAllBookmarks() {
        return readSpans("type = 'Bookmark'");
    }

    // ---- the book: chapters and comments ----
    public int getCommentCount() {
        // The number of book pages.
        return (int) readLong("SELECT COUNT(*) FROM comments", 0);
    }

    /** The comment shown on that page, with its text and its spans keyed by paragraph; null past the end. */
    public Comment readCommentByPosition(int page) {
        if (page < 0) return null;
        // OFFSET skips rows in _id order. With ids 5, 8 and 12, page 2 is id 12; page 3 finds no
        // row, and the -1 fallback gives null.
        long id = readLong("SELECT _id FROM comments ORDER BY _id LIMIT 1 OFFSET ?", -1, String.valueOf(page));
        return id < 0 ? null : readCommentById(id);
    }

    public Comment readCommentById(long commentId) {
        Comment row;
        synchronized (commentCache) {
            // The lock covers only the map, not the query, so two threads may read the same row;
            // both store equal copies and either one stays.
            row = commentCache.get(commentId);
        }
        if (row == null) {
            Cursor cursor = db().rawQuery("SELECT _id, chapter_id, title, text FROM comments WHERE _id = ?", new String[]{String.valueOf(commentId)});
            try {
                if (!cursor.moveToFirst()) return null;
                row = new Comment();
                row.setId(cursor.getLong(0));
                row.setChapterId(cursor.getLong(1));
                row.setTitle(cursor.getString(2));
                row.setText(cursor.getString(3));
            } finally {
                cursor.close();
            }
            synchronized (commentCache) {
                commentCache.put(commentId, row);
            }
        }
        // A new Comment is returned on each call, so the span map filled below never reaches the
        // cached row.
        Comment comment = new Comment();
        comment.setId(row.getId());
        comment.setChapterId(row.getChapterId());
        comment.setTitle(row.getTitle());
        comment.setText(row.getText());
        // position >= 0 leaves out header bookmarks; spans are grouped by paragraph, each list in
        // _id order.
        for (BookSpan bookSpan : readSpans("comment_id = ? AND position >= 0", String.valueOf(commentId))) {
            List<BookSpan> list = comment.getBookSpanPositionMap().get(bookSpan.getPosition());
            if (list == null) {
                list = new ArrayList<>();
                comment.getBookSpanPositionMap().put(bookSpan.getPosition(), list);
            }
            list.add(bookSpan);
        }
        return comment;
    }

    /** The page that shows the comment. */
    public int readCommentPosition(long commentId) {
        // Counts the smaller ids, the inverse of readCommentByPosition: with ids 5, 8 and 12, id
        // 12 gives 2. An unknown id gives the number of comments before it.
        return (int) readLong("SELECT COUNT(*) FROM comments WHERE _id < ?", 0, String.valueOf(commentId));
    }

    /** The chapter holding the comment on that page (title "Genesis", toolbar title "Genesis 1"). */
    public CChapter readRootParentByPosition(int page) {
        if (page < 0) return null;
        // Uses the same OFFSET as readCommentByPosition, so both read the same comment for a page.
        long chapterId = readLong("SELECT chapter_id FROM comments ORDER BY _id LIMIT 1 OFFSET ?", -1, String.valueOf(page));
        return chapterId < 0 ? null : readRootParentByChapterId(chapterId);
    }

    public CChapter readRootParentByChapterId(long chapterId) {
        Cursor cursor = db().rawQuery("SELECT _id, title, toolbar_title FROM contents WHERE _id = ?", new String[]{String.valueOf(chapterId)});
        try {
            // An unknown chapter id gives null.
            if (!cursor.moveToFirst()) return null;
            CChapter chapter = new CChapter();
            chapter.setId(cursor.getLong(0));
            chapter.setTitle(cursor.getString(1));
            chapter.setToolbarTitle(cursor.getString(2));
            return chapter;
        } finally {
            cursor.close();
        }
    }

    /** Children of a contents row (0 for the books), in order. */
    public List<ChapterShortNameAndMode> getChaptersBookList(long parentId) {
        List<ChapterShortNameAndMode> result = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT _id, short_name FROM contents WHERE parent_id = ? ORDER BY _id", new String[]{String.valueOf(parentId)});
        try {
            while (cursor.moveToNext()) {
                // The mode is always 0 here.
                result.add(new ChapterShortNameAndMode(cursor.getLong(0), cursor.getString(1), 0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The comments of a chapter, in order (id, chapter id, title). */
    public List<Comment> getCommentList(long chapterId) {
        List<Comment> result = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT _id, chapter_id, title FROM comments WHERE chapter_id = ? ORDER BY _id",
                new String[]{String.valueOf(chapterId)});
        try {
            while (cursor.moveToNext()) {
                Comment comment = new Comment();
                comment.setId(cursor.getLong(0));
                comment.setChapterId(cursor.getLong(1));
                comment.setTitle(cursor.getString(2));
                result.add(comment);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** "Genesis 1 Verses 1-5": the chapter's toolbar title and, unless "Intro.", the comment's title. */
    public String getTitleName(long chapterId, long commentId) {
        CChapter chapter = readRootParentByChapterId(chapterId);
        // A chapter that is not found gives an empty start, so only the comment title remains.
        String title = chapter == null ? "" : chapter.getToolbarTitle();
        String commentTitle = readString("SELECT title FROM comments WHERE _id = ?", String.valueOf(commentId));
        // Worked: toolbar title "Genesis 1" with comment title "Intro." gives "Genesis 1"; with
        // "Verses 1-5" the two are joined by a space.
        if (commentTitle != null && !commentTitle.equals("Intro.")) {
            title = title.isEmpty() ? commentTitle : title + " " + commentTitle;
        }
        return title;
    }

    // ---- search ----
    /** Chapters a search can be limited to (mode 0: the book). */
    public List<CChapterFind> getCChapterFindList(int mode) {
        List<CChapterFind> result = new ArrayList<>();
        // Every contents row below the top level, by id; the mode does not change the query.
        Cursor cursor = db().rawQuery("SELECT _id, toolbar_title FROM contents WHERE parent_id <> 0 ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                result.add(new CChapterFind(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Ids of comments in those chapters (all when the set is empty or null) whose plain text holds the phrase, or with exactPhrase off any of its words; case-insensitive, in reading order. */
    public List<Long> searchComments(String text, boolean exactPhrase, Set chapterIds) {
        List<Long> result = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) return result;
        List<String> args = new ArrayList<>();
        List<String> terms = new ArrayList<>();
        if (exactPhrase) {
            // Worked: "grace of God" gives one term when exact, or three terms otherwise (grace,
            // of and god); each term becomes a LIKE on the lower-cased plain_text, joined with OR.
            terms.add(text.trim());
        } else {
            for (String word : text.trim().split("\\s+")) terms.add(word);
        }
        StringBuilder where = new StringBuilder("(");
        for (String term : terms) {
            // args holds only LIKE terms at this point, so its size tells whether an OR is needed.
            if (args.size() > 0) where.append(" OR ");
            where.append("lower(plain_text) LIKE ? ESCAPE '\\'");
            // The backslash is escaped first, then % and _, so each matches itself under ESCAPE
            // '\': 50% becomes %50\%%.
            String like = "%" + term.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            args.add(like);
        }
        where.append(")");
        if (chapterIds != null && !chapterIds.isEmpty()) {
            where.append(" AND chapter_id IN (").append(placeholders(chapterIds.size())).append(")");
            // Chapter ids are bound as text, one placeholder each, after the search terms so the
            // argument order matches the SQL.
            for (Object id : chapterIds) args.add(String.valueOf(id));
        }
        Cursor cursor = db().rawQuery("SELECT _id FROM comments WHERE " + where + " ORDER BY _id", args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) result.add(cursor.getLong(0));
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Cursor over those comments in reading order: _id, chapter_id, title, text. */
    public Cursor getListItemSearch(List ids) {
        // A null list binds nothing and yields IN (), which SQLite accepts and which matches no
        // row; the caller closes the cursor.
        String[] args = new String[ids == null ? 0 : ids.size()];
        for (int i = 0; i < args.length; i++) args[i] = String.valueOf(ids.get(i));
        return db().rawQuery("SELECT _id, chapter_id, title, text FROM comments WHERE _id IN ("
                + placeholders(args.length) + ") ORDER BY _id", args);
    }

    // ---- the Bible ----
    /** Cursor of the verses the url points to (first to last of its positions): _id, position, text. */
    public Cursor getText(BookUrl bookUrl) {
        // getChapter is matched to the Bible book name and getChapterNum to the chapter number.
        String[] positions = bookUrl.getPositions();
        // Only the first and last positions count: {"1", "3", "5"} gives verses 1 to 5; no
        // positions gives 0 to 0.
        String first = positions == null || positions.length == 0 ? "0" : positions[0].trim();
        String last = positions == null || positions.length == 0 ? "0" : positions[positions.length - 1].trim();
        return db().rawQuery("SELECT v._id, v.position, v.text FROM bible_verses v JOIN bible_books b ON b._id = v.book_id"
                        + " WHERE b.name = ? AND v.chapter = CAST(? AS INTEGER) AND v.position BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER) ORDER BY v.position",
                new String[]{String.valueOf(bookUrl.getChapter()), String.valueOf(bookUrl.getChapterNum()), first, last});
    }

    /** Bible page of a book name and chapter number; 0 when unknown. */
    public int readTextsPosition(String chapter, String chapterNum) {
        long bookId = readLong("SELECT _id FROM bible_books WHERE name = ?", -1, String.valueOf(chapter));
        String num = chapterNum == null ? "" : chapterNum.trim();
        // A book or chapter not found among the verses gives 0, the same as the first page.
        if (bookId < 0 || readLong("SELECT COUNT(*) FROM bible_verses WHERE book_id = ? AND chapter = CAST(? AS INTEGER)", 0, String.valueOf(bookId), num) == 0) return 0;
        // Counts the (book, chapter) pairs before it. Worked: if book 1 has 50 chapters, book 2
        // chapter 3 gives 50 + 2 = 52.
        return (int) readLong("SELECT COUNT(*) FROM (" + BIBLE_PAGES + ") WHERE book_id < ? OR (book_id = ? AND chapter < CAST(? AS INTEGER))", 0,
                String.valueOf(bookId), String.valueOf(bookId), num);
    }

    /** "Genesis 1" for a Bible page. */
    public String getBibleChapterTitle(int page) {
        // A page past the end gives no row and an empty title; SQLite's || turns the chapter
        // number into text.
        String title = readString("SELECT b.name || ' ' || p.chapter FROM (" + BIBLE_PAGES + " ORDER BY book_id, chapter LIMIT 1 OFFSET ?) p JOIN bible_books b ON b._id = p.book_id",
                String.valueOf(page));
        return title == null ? "" : title;
    }

    /** Cursor of all verses of a Bible page: _id, position, text. */
    public Cursor getBibleChapterTexts(int page) {
        // Joins the verses with the one (book, chapter) pair at that offset; past the end the
        // cursor is empty. The caller closes it.
        return db().rawQuery("SELECT v._id, v.position, v.text FROM bible_verses v JOIN (" + BIBLE_PAGES + " ORDER BY book_id, chapter LIMIT 1 OFFSET ?) p"
                + " ON p.book_id = v.book_id AND p.chapter = v.chapter ORDER BY v.position", new String[]{String.valueOf(page)});
    }

    /** Fills the Bible books' search names where empty. */
    public void initColumnSearchName() {
        // Only empty names are set, so a second run keeps the names already there.
        db().execSQL("UPDATE bible_books SET search_name = lower(name) WHERE search_name IS NULL OR search_name = ''");
    }

    /** Bible book id to name. */
    public Map<Long, String> getChapterNameMap() {
        return readNameMap("name");
    }

    /** Bible book id to search name. */
    public Map<Long, String> getChapterNameMapN() {
        return readNameMap("search_name");
    }

    // ---- daily reading ----
    public PlanMode getPlanMode(long planId) {
        // The plan's first mode by id, with its number of days; null when the plan has no mode.
        Cursor cursor = db().rawQuery("SELECT m._id, (SELECT COUNT(*) FROM plan_days d WHERE d.mode_id = m._id) FROM plan_modes m WHERE m.plan_id = ? ORDER BY m._id LIMIT 1",
                new String[]{String.valueOf(planId)});
        try {
            return cursor.moveToFirst() ? new PlanMode(cursor.getLong(0), cursor.getInt(1)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Labels of the plan's days in order, e.g. "Day 1: Genesis 1". */
    public List<String> getPlanDays(long planId, long modeId) {
        List<String> result = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT d.day, b.name, d.chapter FROM plan_days d JOIN plan_modes m ON m._id = d.mode_id JOIN bible_books b ON b._id = d.book_id"
                + " WHERE m.plan_id = ? AND m._id = ? ORDER BY d.day", new String[]{String.valueOf(planId), String.valueOf(modeId)});
        try {
            while (cursor.moveToNext()) {
                result.add("Day " + cursor.getInt(0) + ": " + cursor.getString(1) + " " + cursor.getInt(2));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Bible page of the plan day's reading (day from 1). */
    public int readPlanDayPosition(long planId, long modeId, int day) {
        Cursor cursor = db().rawQuery("SELECT b.name, d.chapter FROM plan_days d JOIN plan_modes m ON m._id = d.mode_id JOIN bible_books b ON b._id = d.book_id"
                + " WHERE m.plan_id = ? AND m._id = ? AND d.day = ?", new String[]{String.valueOf(planId), String.valueOf(modeId), String.valueOf(day)});
        try {
            // A day that is not found gives 0; the chapter is read as text, since
            // readTextsPosition takes strings.
            return cursor.moveToFirst() ? readTextsPosition(cursor.getString(0), cursor.getString(1)) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---- private helpers ----
    private static ContentValues toValues(BookSpan bookSpan) {
        ContentValues values = new ContentValues();
        values.put("comment_id", bookSpan.getCommentId());
        values.put("position", bookSpan.getPosition());
        values.put("chapter_id", bookSpan.getChapterId());
        values.put("chapter_root_id", bookSpan.getChapterRootId());
        values.put("date", bookSpan.getDate());
        values.put("start_position", bookSpan.getStartPosition());
        values.put("end_position", bookSpan.getEndPosition());
        values.put("offset_position", bookSpan.getOffsetPosition());
        // The holder escapes the text as for an SQL literal ('' and /?); it is bound here, so the
        // plain text is stored.
        String text = bookSpan.getText();
        values.put("text", text == null ? null : text.replace("''", "'").replace("/?", "?"));
        // Stored as the enum name, which readSpans turns back with valueOf.
        values.put("type", bookSpan.getBookSpanType().name());
        return values;
    }

    private List<BookSpan> readSpans(String where, String... args) {
        List<BookSpan> result = new ArrayList<>();
        // The where text is pasted into the SQL; callers pass fixed text and give values in args
        // as ? parameters.
        Cursor cursor = db().rawQuery("SELECT " + SPAN_COLUMNS + " FROM book_spans WHERE " + where + " ORDER BY _id", args);
        try {
            while (cursor.moveToNext()) {
                BookSpan bookSpan = new BookSpan();
                bookSpan.setId(cursor.getLong(0));
                bookSpan.setCommentId(cursor.getLong(1));
                bookSpan.setPosition(cursor.getInt(2));
                bookSpan.setChapterId(cursor.getLong(3));
                bookSpan.setChapterRootId(cursor.getLong(4));
                bookSpan.setDate(cursor.getLong(5));
                bookSpan.setStartPosition(cursor.getInt(6));
                bookSpan.setEndPosition(cursor.getInt(7));
                bookSpan.setOffsetPosition(cursor.getInt(8));
                bookSpan.setText(cursor.getString(9));
                // valueOf throws for a stored type that is not an enum name.
                bookSpan.setBookSpanType(BookSpanType.valueOf(cursor.getString(10)));
                result.add(bookSpan);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private long readLong(String sql, long fallback, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // No row, or a NULL value, gives the fallback; COUNT(*) always gives a row.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    private String readString(String sql, String... args) {
        Cursor cursor = db().rawQuery(sql, args);
        try {
            // No row gives null, and so does a NULL value, through getString.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private Map<Long, String> readNameMap(String column) {
        // LinkedHashMap keeps the books in id order.
        Map<Long, String> result = new LinkedHashMap<>();
        Cursor cursor = db().rawQuery("SELECT _id, " + column + " FROM bible_books ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) result.put(cursor.getLong(0), cursor.getString(1));
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        // count 3 gives "?,?,?"; 0 gives no placeholders.
        for (int i = 0; i < count; i++) builder.append(i == 0 ? "?" : ",?");
        return builder.toString();
    }

    /**
     * Creates the schema and sample data from assets/data.sql, one statement at a time, then fills
     * each comment's plain text for the search.
     */
    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this once, when the file is new, and inside a transaction, so
            // a failing statement leaves no half-built database.
            for (String statement : splitStatements(readAsset("data.sql"))) {
                db.execSQL(statement);
            }
            Cursor cursor = db.rawQuery("SELECT _id, text FROM comments", null);
            try {
                while (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // Markup is stripped into plain_text, the column searchComments matches, so
                    // tag names and attributes never match a search.
                    values.put("plain_text", Html.fromHtml(cursor.getString(1)).toString());
                    db.update("comments", values, "_id = ?", new String[]{cursor.getString(0)});
                }
            } finally {
                cursor.close();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private String readAsset(String name) {
            try (InputStream in = context.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            } catch (IOException e) {
                // A missing asset makes database creation fail rather than leave it empty.
                throw new IllegalStateException("cannot read " + name, e);
            }
        }

        /** Splits at each ';' outside quotes; lines starting with "--" are comments. */
        private static List<String> splitStatements(String sql) {
            List<String> result = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            for (String line : sql.split("\n")) {
                // Only whole lines starting with -- are dropped, and only outside a quoted string;
                // text after -- further along a line is kept.
                if (!quoted && line.trim().startsWith("--")) continue;
                // The newline is added back, so statements keep their line breaks.
                for (char c : (line + "\n").toCharArray()) {
                    // Each quote flips the state, so a doubled quote inside a string flips twice
                    // and the string stays quoted: 'it''s; ok' keeps its semicolon.
                    if (c == '\'') quoted = !quoted;
                    // The semicolon itself is dropped, and empty pieces, such as those between two
                    // semicolons in a row, are skipped.
                    if (c == ';' && !quoted) {
                        if (!current.toString().trim().isEmpty()) result.add(current.toString().trim());
                        current.setLength(0);
                    } else {
                        current.append(c);
                    }
                }
            }
            // A last statement with no closing semicolon is still returned.
            if (!current.toString().trim().isEmpty()) result.add(current.toString().trim());
            return result;
        }
    }
}
