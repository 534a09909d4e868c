package king.james.bible.android.db.service;

import java.util.List;

import king.james.bible.android.db.BibleDataBase;

/**
 * The reading plan's days for choosing where to start.
 */
public class DailyReadingDataService {

    /**
     * Labels of the plan's days in that mode, in order, e.g. "Day 1: Genesis 1".
     */
    public List getDaysStartPlan(long planId, long modeId) {
        return BibleDataBase.getInstance().getPlanDays(planId, modeId);
    }
}
