package king.james.bible.android.db.service;

import king.james.bible.android.db.BibleDataBase;
import king.james.bible.android.model.Comment;

/**
 * Loads ahead what a page of the book will use.
 */
public class TextDataService {

    /**
     * Reads the comments of the chapter subChapter (of the book chapter) once, so the database
     * keeps them and the pages open quickly.
     */
    public static void doLoadPageModels(long subChapter, long chapter) {
        BibleDataBase dataBase = BibleDataBase.getInstance();
        for (Comment comment : dataBase.getCommentList(subChapter)) {
            dataBase.readCommentById(comment.getId());
        }
    }
}
