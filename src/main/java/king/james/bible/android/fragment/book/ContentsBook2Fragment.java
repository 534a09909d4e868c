package king.james.bible.android.fragment.book;

import java.util.List;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.fragment.contents.Contents2Fragment;

/**
 * Second contents level for books: the chapters of the chosen book.
 */
public class ContentsBook2Fragment extends Contents2Fragment {

    @Override
    protected List getChaptersList() {
        return BibleDataBase.getInstance().getChaptersBookList(chapter);
    }
}
