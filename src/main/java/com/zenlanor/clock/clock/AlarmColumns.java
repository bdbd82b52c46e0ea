package com.zenlanor.clock.clock;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AlarmColumns implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.zenlanor.clock/alarm");

    /**
     * Name of the id column: "_id" when the cursor provides it, "id" otherwise
     */
    public static final String ID_COLUMN = (Clock.idColumnExists) ? _ID : "id";

    /**
     * Query projection whose first entry is ID_COLUMN, so it uses whichever id column name was
     * fixed when this class initialized.
     */
    static final String[] ALARM_QUERY_COLUMNS = {
            ID_COLUMN,
            "hour", "minutes",
            "daysofweek", "alerttime", "enabled", "vibrate", "crescendo",
            "message", "alert"
    };
}
