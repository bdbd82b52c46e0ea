/*
 * Implements ClockDao over the SQLite table "clock" through ClockDbHelper, as a single instance
 * obtained from getInstance. Every operation opens the database with openDatabase, which deletes
 * and recreates the file if opening fails, runs one statement and closes the database in a finally
 * block. Exceptions are printed and turned into fallback results: false, -1, 0 or the rows read so
 * far. The write methods and queryClocks are synchronized on the instance, and the public list
 * methods only build a where clause and its arguments and hand them to queryClocks.
 */
package com.zenlanor.clock.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlanor.clock.clock.AlarmColumns;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作本地clock的dao对象
 */
public final class SqliteClockDao implements ClockDao {
    private static final boolean DEBUG = Logger.DEBUG;

    private static ClockDao instance;

    /**
     * Passed to openDatabase on every call so that, if opening fails, the database file can be
     * deleted through it.
     */
    private Context context;

    private ClockDbHelper dbHelper;

    private SqliteClockDao(Context context) {
        this.context = context;
        dbHelper = new ClockDbHelper(context);
    }

    /**
     * Static synchronization keeps two threads from each creating an instance; the context given
     * on the first call is the one kept, and contexts passed later are ignored.
     */
    public synchronized  static ClockDao getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteClockDao(context);
        }
        return instance;
    }

    @Override
    public final synchronized boolean insertClock(Clock clock) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase(context);
            ContentValues values = clock.toContentValues();
            long id = db.insert("clock", null, values);
            // insert returns -1 when the row could not be written, so only a real row id gives
            // true.
            if (id != -1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    @Override
    public final synchronized int deleteClock(int id) {
        // Starting at -1 separates an exception (-1) from a delete that matched no row (0);
        // setEnabled and updateClock start at 0 and cannot make that distinction.
        int result = -1;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.openDatabase(context);
            result = db.delete("clock",
                    AlarmColumns.ID_COLUMN + " = ?", new String[] { String.valueOf(id) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    @Override
    public final synchronized int setEnabled(int id, boolean enabled) {
        int result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDatabase(context);
            ContentValues values = new ContentValues();
            // Android stores a boolean in SQLite as 1 or 0, which is why getEnabledClocks binds
            // "1" for enabled clocks.
            values.put("enabled", enabled);
            result = db.update("clock", values, AlarmColumns.ID_COLUMN + " = ?",
                    new String[] { String.valueOf(id) });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;

    }

    @Override
    public final synchronized int updateClock(final Clock clock, int id) {
        int result = 0;
        SQLiteDatabase db = null;

        try {
            db = dbHelper.openDatabase(context);

            String whereClause = AlarmColumns.ID_COLUMN + " = ?";
            String[] whereArgs = new String[] { String.valueOf(id) };
            // Writes whatever columns clock.toContentValues() supplies onto the row with the given
            // id and returns the number of rows changed, so 0 means either no such id or an error.
            result = db.update("clock", clock.toContentValues(), whereClause,
                    whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    @Override
    public final List<Clock> getClocksCreatedBefore(long time) {
        // Inclusive bound: a clock whose createtime equals time is returned.
        String whereClause = "createtime <= ? ";
        String[] whereArgs = {
            String.valueOf(time)
        };
        return queryClocks(whereClause, whereArgs);
    }

    /**
     * Passing null columns reads all columns, and a null whereClause matches every row. Each row
     * becomes a new Clock filled by readFromCursor; if an exception occurs partway, the rows
     * already read are still returned.
     */
    private synchronized List<Clock> queryClocks(String whereClause, String[] whereArgs) {
        List<Clock> clocks = new ArrayList<Clock>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.openDatabase(context);

            String[] columns = null;

            String groupBy = null;
            String having = null;
            String orderBy = null;

            cursor = db.query("clock", columns, whereClause, whereArgs,
                    groupBy, having, orderBy);

            Clock clock;
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                clock = new Clock();
                clock.readFromCursor(cursor);
                clocks.add(clock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return clocks;
    }

    @Override
    public final List<Clock> getEnabledClocks() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("enabled").append(" = ? ");
        // The ordering rides inside the selection string because queryClocks always passes a null
        // orderBy; the query builder places the selection right after WHERE, so the rows come back
        // sorted by alerttime, largest first.
        whereClause.append(" order by ").append("alerttime").append(" desc");
        String[] whereArgs = {
            "1"
        };

        return queryClocks(whereClause.toString(), whereArgs);
    }

    @Override
    public final List<Clock> getAllClocks() {
        // With no clause and no arguments, every row in the table is returned.
        return queryClocks(null, null);
    }
    
    @Override
    public final List<Clock> getClocksInAlertRange(long startTime, long endTime){
        StringBuilder whereClause = new StringBuilder();
        // Type 4098 rows whose typeperiod is not 8193 are returned whatever their alert time. Only
        // typeperiod 8193 rows must have alerttime between startTime and endTime, both ends inclusive.
        whereClause.append("(").append("type = 4098 and ");
        whereClause.append("typeperiod <> 8193 ").append(")");
        whereClause.append(" or ( ").append("type = 4098 and ");
        whereClause.append("typeperiod = 8193");
        whereClause.append(" and ").append("alerttime");
        whereClause.append(" between ? and ? )");
        
        // The arguments bind to the two placeholders in order, so startTime is the lower bound and
        // endTime the upper; a startTime greater than endTime matches no rows for typeperiod 8193.
        String[] whereArgs = {
                String.valueOf(startTime), String.valueOf(endTime)};

        return queryClocks(whereClause.toString(), whereArgs);
    }
}
