package com.zenlanor.clock.time;

import android.util.SparseArray;

import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True when every group holds no element; null groups count as empty.
     */
    public static <T> boolean isEmpty(SparseArray<List<T>> groups) {
        for (int i = 0; i < groups.size(); i++) {
            List<T> group = groups.valueAt(i);
            if (group != null && !group.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
