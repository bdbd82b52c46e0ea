/*
 * Tracks snoozes per clock id in a private SharedPreferences file. The file holds a pipe-separated
 * list of snoozed ids, plus a count and a next alert time for each id, stored under keys made by
 * appending the id to a prefix, such as snooze_count_clockid_7. saveSnooze records the id, raises
 * the count and stores now plus the snooze length, and it refuses once the count reaches
 * MAX_AUTO_COUNT. removeSnooze drops all three entries for an id.
 */
package com.zenlanor.clock.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.time.DateTimeUtils;

public final class SnoozeHelper {

    private static final boolean debugEnabled = Logger.debugEnabled;

    private Context context;

    // The maximum times of snooze
    public static final int MAX_AUTO_COUNT = 5;

    /**
     * Opened once in the constructor on the file snooze with MODE_PRIVATE; every key this class
     * reads or writes lives there.
     */
    SharedPreferences prefs;

    // shared preference file
    public static final String SNOOZE_PREFERENCE_FILE = "snooze";

    // snooze clock ids
    public static final String SNOOZE_CLOCK_IDS = "snooze_clock_ids";

    // snooze clockid count
    public static final String SNOOZE_COUNT_CLOCKID = "snooze_count_clockid_";

    // snooze alert time
    public static final String SNOOZE_ALERT_TIME_CLOCKID = "snooze_alert_time_clockid_";

    public SnoozeHelper(Context c) {
        this.context = c;
        this.prefs = this.context.getSharedPreferences(SNOOZE_PREFERENCE_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * 保存snooze状态
     * 
     * @param id 闹钟id
     * @param minutes snooze 的分钟
     * @return 成功还是失败标志
     */
    public final boolean saveSnooze(final int id, final int minutes) {
        boolean result = false;
        int snoozeCount = getSnoozeCount(id);
        // The new alert is measured from now, not from the previous alert; 5 minutes adds 300000
        // ms.
        long alertTime = System.currentTimeMillis() + minutes * 60 * 1000; // 分钟转换成毫秒
        if (debugEnabled) {
            Logger.log("SnoozeHelper", "saveSnoozeAlert," + "clockId:" + id
                    + ",snoozeCount:" + snoozeCount + ",alertTime:"
                    + DateTimeUtils.formatMillisWithPattern(alertTime,
                            "yyyy-MM-dd HH:mm:ss"));
        }
        // A count of 4 still snoozes and becomes 5. The next call sees 5, clears all snooze data
        // for the id and returns false instead of snoozing again.
        if (snoozeCount < MAX_AUTO_COUNT) {
            boolean setClockId = addClockId(id);
            if (setClockId) {
                // Read again after addClockId. addClockId writes only the id list, so this value
                // equals snoozeCount.
                int count = getSnoozeCount(id);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(SNOOZE_COUNT_CLOCKID + id, count + 1);
                // Commits run synchronously, and each later write happens only if the previous
                // commit reported success; result becomes true only when both commits succeed.
                boolean countSucc = editor.commit();
                if (countSucc) {
                    SharedPreferences.Editor timeEditor = prefs.edit();
                    timeEditor.putLong(SNOOZE_ALERT_TIME_CLOCKID + id, alertTime);
                    boolean timeSucc = timeEditor.commit();
                    if (timeSucc) {
                        result = true;
                    }
                }
            }
        } else {
            removeSnooze(id);
            if (debugEnabled) {
                Logger.log("SnoozeHelper",
                        "the snooze is limited the max count");
            }
        }
        return result;
    }

    /**
     * True once the stored count reaches 5. An id that has never snoozed reads as 0, so it is
     * never at the limit.
     */
    public final boolean hasReachedSnoozeLimit(final int id) {
        int snoozeCount = getSnoozeCount(id);
        return snoozeCount >= MAX_AUTO_COUNT;
    }

    /**
     * 获取snooze的count
     * 
     * @param id 闹钟id
     * @return snooze的次数
     */
    public final int getSnoozeCount(final int id) {
        return prefs.getInt(SNOOZE_COUNT_CLOCKID + id, 0);
    }
    
    /**
     * Rewrites the whole id list, keeping the existing entries and appending clockId only when it
     * is absent, so ids stay unique. Each entry ends with a pipe, as in 3|12|. The method returns
     * the commit result, which can be true even when nothing new was added.
     */
    private boolean addClockId(final int clockId) {
        boolean hasClockId = false;
        String snoozeIds = loadClockIds();
        String[] ids = null;
        if (!TextUtils.isEmpty(snoozeIds)) {
            ids = snoozeIds.split("\\|");
        }

        StringBuffer buffer = new StringBuffer();
        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                if (id.equals(String.valueOf(clockId))) {
                    hasClockId = true;
                }
                buffer.append(id + "|");
            }
        }
        if (!hasClockId) {
            buffer.append(clockId + "|");
        }
        return saveClockIds(buffer.toString());
    }

    private boolean saveClockIds(final String ids) {
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(SNOOZE_CLOCK_IDS, ids);
        return prefEditor.commit();
    }

    private String loadClockIds() {
        return prefs.getString(SNOOZE_CLOCK_IDS, null);
    }

    /**
     * 删除snooze的标志
     * 
     * @param id 闹钟id
     */
    public final void removeSnooze(final int id) {
        if (debugEnabled) {
            Logger.log("SnoozeHelper", "removeSnooze:" + id);
        }
        String ids = loadClockIds();
        if (!TextUtils.isEmpty(ids)) {
            // Prefixing a pipe makes every entry pipe-delimited on both sides, so only whole ids
            // match. Removing 3 from 3|12| goes |3|12| to |12| to 12|, while removing 2 leaves 12
            // untouched.
            String remainingIds = ("|" + ids).replace("|" + id + "|", "|").substring(1);
            saveClockIds(remainingIds);
        }
        // The count and alert-time keys are removed even when the id list is empty or missing.
        SharedPreferences.Editor countEditor = this.prefs.edit();
        countEditor.remove(SNOOZE_COUNT_CLOCKID + id);
        countEditor.commit();

        SharedPreferences.Editor timeEditor = this.prefs.edit();
        timeEditor.remove(SNOOZE_ALERT_TIME_CLOCKID + id);
        timeEditor.commit();
    }
}
