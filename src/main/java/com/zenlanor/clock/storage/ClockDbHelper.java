package com.zenlanor.clock.storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlanor.clock.clock.AlarmColumns;

/**
 * 钟表本地数据库的SqliteOpenHelper
 */
public final class ClockDbHelper extends SQLiteOpenHelper {

    /**
     * ClockDbHelper constructor.
     * @param context A Context object
     */
    public ClockDbHelper(final Context context) {
        // Schema version 22. Raising it runs onUpgrade, which only adds columns when coming from
        // 1, 2 or 21.
        super(context, "clockdb.db", null,
                22);
    }

    /**
     * Opens the database for writing; if that fails, deletes the database
     * file and opens it again.
     * @param context A Context object
     * @return a SQLiteDatabase object
     */

    public synchronized SQLiteDatabase openDatabase(final Context context) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (SQLException e) {
            // Deleting the file loses every stored clock. If the second open also fails, the
            // exception reaches the caller.
            context.deleteDatabase("clockdb.db");
            db = getWritableDatabase();
        }
        return db;
    }

    /**
     * create the clock table.
     * @param db A SQLiteDatabase object
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Each %s maps in order to one name in the argument list. A new column needs a type here,
        // a name below and an ALTER in onUpgrade for existing databases.
        db.execSQL(String.format("create table if not exists %s ("
                + "%s INTEGER primary key autoincrement," + "%s INTEGER, "
                + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, "
                + "%s INTEGER, " + "%s INTEGER, " + "%s LONG, "
                + "%s LONG, " + "%s INTEGER, " + "%s INTEGER, "
                + "%s INTEGER, " + "%s VARCHAR(100), " + "%s INTEGER, "
                + "%s INTEGER, " + "%s INTEGER, " + "%s INTEGER, "
                + "%s VARCHAR(200), " + "%s INTEGER, " + "%s INTEGER, "
                + "%s INTEGER) ", "clock",
                AlarmColumns.ID_COLUMN, "enabled",
                "hour", "minutes",
                "month", "day",
                "daysofweek",
                "createtime",
                "alerttime",
                "snoozeminutes",
                "vibrate", "crescendo",
                "label", "type",
                "typemodle", "mMode",
                "typeperiod", "alert",
                "volume", "silent",
                "aheadminutes"));

    }

    /**
     * Adds the columns missing between the old and the new schema version.
     * @param db A SQLiteDatabase object
     * @param oldVersion the old schema version
     * @param newVersion the new schema version
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
        // Each branch adds exactly the columns missing for that old version: crescendo after 1,
        // typemodle after 2, mMode after 21. For example, 1 to 22 adds all three. Any other pair
        // runs nothing.
        if (oldVersion == 1) {
            if (newVersion == 2) {
                db.execSQL("alter table clock add [crescendo] INTEGER");

            } else if (newVersion == 21) {
                db.execSQL("ALTER TABLE clock ADD [crescendo] INTEGER");
                db.execSQL("ALTER TABLE clock ADD [typemodle] INTEGER");

            } else if (newVersion == 22) {
                db.execSQL("ALTER TABLE clock ADD [crescendo] INTEGER");
                db.execSQL("ALTER TABLE clock ADD [typemodle] INTEGER");
                db.execSQL("ALTER TABLE clock ADD [mMode] INTEGER");

            }

        } else if (oldVersion == 2) {
            if (newVersion == 21) {
                db.execSQL("alter table clock add [typemodle] INTEGER ");
            } else if (newVersion == 22) {
                db.execSQL("ALTER TABLE clock ADD [typemodle] INTEGER");
                db.execSQL("ALTER TABLE clock ADD [mMode] INTEGER");
            }
        } else if (oldVersion == 21) {
            // Runs regardless of newVersion.
            db.execSQL("alter table clock add [mMode] INTEGER ");
        }
    }
}
