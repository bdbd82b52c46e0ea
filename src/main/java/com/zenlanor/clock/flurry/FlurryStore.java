/*
 * Keeps integer counts per point id in a private preferences file named "flurry", written together
 * as a batch and read back one id at a time.
 */
package com.zenlanor.clock.flurry;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class FlurryStore {

    private Context context;
    private SharedPreferences prefs;

    public FlurryStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(FLURRY, Context.MODE_PRIVATE);
    }

    /**
     * All entries go into one editor and one commit. The result is true only if the write was
     * saved.
     */
    public final boolean saveCounts(Map<String, Integer> counts) {
        SharedPreferences.Editor edit = prefs.edit();
        for (String key : counts.keySet()) {
            edit.putInt(key, counts.get(key));
        }
        return edit.commit();
    }

    /**
     * An id that was never saved reads as 0.
     */
    public final int getCount(String pointId) {
        return prefs.getInt(pointId, ZERO_COUNT);
    }

    private static final String FLURRY = "flurry";
    final static int ZERO_COUNT = 0;
}
