/*
 * Holds one alarm or event: its schedule (hour, minute, month, day, weekday bits and a period
 * type), its computed alert time, its ahead minutes and its sound settings. It converts to and
 * from three forms, each with its own field list. The first is a Parcel, through writeToParcel and
 * the private constructor, which must keep the same order. The second is a database row, through
 * readFromCursor, and the third is ContentValues, through toContentValues, whose column names
 * match the ones read. readFromCursor also sets the static idColumnExists flag shared by all
 * instances, and resetField restores a field named by its column to its default, which
 * ClockManager uses to clear fields a period does not need.
 */
package com.zenlanor.clock.clock;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import com.zenlanor.clock.time.DateTimeUtils;

public final class Clock implements Parcelable, Cloneable {
    /**
     * Shared by every Clock and rewritten by each readFromCursor call, depending on whether the
     * cursor has an _id column. AlarmColumns.ID_COLUMN is a static final that reads this flag
     * once, when AlarmColumns is first initialised.
     */
    static boolean idColumnExists = true;
    /**
     * Public and not final, so any assignment changes the default seen by all later readers of
     * these two values.
     */
    public static int DEFAULT_VOLUME = 75;
    public static int DEFAULT_CRESCENDO_VOLUME = 50;

    /**
     * Set true by ClockManager.getAlarmsByGroup on the earliest clock of each sorted group. It is
     * neither parcelled nor stored.
     */
    public boolean nextUp = false;// first clock of its display group

    /**
     * Stays -1 until getAlarmsByGroup assigns a value from 4097 (today) to 4101 (later). It is
     * neither parcelled nor stored.
     */
    public int displayGroup = -1;

    private int alarmId; // id
    private boolean enabled = true; // on or off
    private int hour; // alarm hour
    private int minutes; // alarm minute
    private int month; // alarm month
    private int day; // alarm day
    /**
     * Bit set decoded by WeekRepeat; matchesDay indexes its days with Monday as 0.
     */
    private int daysOfWeek; // alarm week repeat
    private long createTime = 0; // createTime
    /**
     * Epoch milliseconds. A value of 0 or less means not yet computed, and clearRepeatFields sets
     * it to 0 for weekly, monthly and yearly clocks so that it is recomputed when read.
     */
    private long alertTime = 0;
    private int snoozeMinutes = 0; // snooze minutes
    private boolean vibrate = false; // Does alarm vibrate?
    private boolean crescendo = false; // gradually increase volume
    private String label; // label for alarm
    /**
     * The value 4097 marks an alarm clock; resetField and getAlarmsByGroup treat every other value
     * as an event.
     */
    private int type; // Timing and event type, such as clocks
    private int typeModel;
    private int mode;
    /**
     * ClockManager dispatches on 8193 for once, 8194 for weekly, 8195 for monthly and 8196 for
     * yearly.
     */
    private int typePeriod; // repeat type: once, weekly, monthly or yearly
    private String alert; // Audio for alarm
    private int volume; // volume of audio
    private boolean silent; // silent
    /**
     * Subtracted from repeating alert times by ClockManager, and added to a one-time clock's alert
     * time when ClockManager lists the clocks for a given day.
     */
    private int aheadMinutes; // ahead of alert minutes
    /**
     * Set only by setAlert. The Parcel constructor and readFromCursor assign alert directly and
     * leave this field untouched.
     */
    public Uri alertUri;

    /**
     * Reads the fields in exactly the order writeToParcel writes them, with booleans travelling as
     * 1 or 0. Changing one side without the other shifts every later field.
     */
    private Clock(Parcel p) {
        alarmId = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        month = p.readInt();
        day = p.readInt();
        daysOfWeek = p.readInt();
        createTime = p.readLong();
        alertTime = p.readLong();
        snoozeMinutes = p.readInt();
        vibrate = p.readInt() == 1;
        label = p.readString();
        type = p.readInt();
        typeModel = p.readInt();
        mode = p.readInt();
        typePeriod = p.readInt();
        alert = p.readString();
        volume = p.readInt();
        silent = p.readInt() == 1;
        aheadMinutes = p.readInt();
        crescendo = p.readInt() == 1;
    }

    public Clock() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getAheadMinutes() {
        return aheadMinutes;
    }

    public void setAheadMinutes(int aheadMinutes) {
        this.aheadMinutes = aheadMinutes;
    }

    public int getId() {
        return alarmId;
    }

    public void setId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(int daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isCrescendo() {
        return crescendo;
    }

    public void setCrescendo(boolean crescendo) {
        this.crescendo = crescendo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        // Null or empty input is ignored, so the previous alert and alertUri remain. Otherwise
        // alert is stored as the parsed Uri's string form, so the two fields agree.
        if (!TextUtils.isEmpty(alert)) {
            alertUri = Uri.parse(alert);
            this.alert = alertUri.toString();
        }
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getSnoozeMinutes() {
        return snoozeMinutes;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeModel() {
        return typeModel;
    }

    public void setTypeModel(int typeModel) {
        this.typeModel = typeModel;
    }

    public int getTypePeriod() {
        return typePeriod;
    }

    public void setTypePeriod(int typePeriod) {
        this.typePeriod = typePeriod;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * alertUri, nextUp and displayGroup are not written, so an unparcelled Clock has them at their
     * defaults. alertUri can be rebuilt with setAlert(getAlert()).
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(alarmId);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeInt(month);
        p.writeInt(day);
        p.writeInt(daysOfWeek);
        p.writeLong(createTime);
        p.writeLong(alertTime);
        p.writeInt(snoozeMinutes);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeInt(type);
        p.writeInt(typeModel);
        p.writeInt(mode);
        p.writeInt(typePeriod);
        p.writeString(alert);
        p.writeInt(volume);
        p.writeInt(silent ? 1 : 0);
        p.writeInt(aheadMinutes);
        p.writeInt(crescendo ? 1 : 0);
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the private constructor,
     * which must mirror writeToParcel.
     */
    public static final Parcelable.Creator<Clock> CREATOR = new Parcelable.Creator<Clock>() {
        public Clock createFromParcel(Parcel p) {
            return new Clock(p);
        }

        public Clock[] newArray(int size) {
            return new Clock[size];
        }
    };

    /**
     * Object.clone makes a shallow copy, so the label, alert and alertUri references are shared;
     * String and Uri are immutable. Because Clock implements Cloneable, the declared exception is
     * not thrown here.
     */
    public Clock copy() throws CloneNotSupportedException {
        return (Clock) super.clone();
    }

    /**
     * Both times are rendered through DateTimeUtils.formatMillis. mode and alertUri are not
     * included in the text.
     */
    public String toString() {
        return "Clock [id=" + alarmId + ", enabled=" + enabled + ", hour=" + hour + ", minutes=" + minutes + ", month=" + month + ", day=" + day +
                ", daysOfWeek=" + daysOfWeek + ", createTime=" + DateTimeUtils.formatMillis(createTime, "yyyy-MM-dd HH:mm:ss") + ", alertTime=" +
                DateTimeUtils.formatMillis(alertTime, "yyyy-MM-dd HH:mm:ss") + ", snoozeMinutes=" + snoozeMinutes + ", vibrate=" + vibrate + ", " +
                "crescendo=" + crescendo +
                ", label=" +
                label + ", type=" + type + ", typeModle=" + typeModel + ", typePeriod=" + typePeriod + ", alert=" + alert + ", volume=" + volume +
                ", " +
                "silent=" + silent + ", aheadMinutes=" + aheadMinutes + "]";
    }

    /**
     * A null cursor leaves the object unchanged. Otherwise the cursor must already be positioned
     * on a row. Booleans are stored as integers where 1 means true. silent is not read, so it
     * keeps its current value.
     */
    public void readFromCursor(Cursor c) {
        if (c != null) {
            // Prefers the _id column; when it is absent, records that in idColumnExists and falls
            // back to AlarmColumns.ID_COLUMN.
            int colIndex = c.getColumnIndex(AlarmColumns._ID);
            if (colIndex >= 0) {
                Clock.idColumnExists = true;
            } else {
                Clock.idColumnExists = false;
                colIndex = c.getColumnIndex(AlarmColumns.ID_COLUMN);
            }
            alarmId = c.getInt(colIndex);
            enabled = c.getInt(c.getColumnIndex("enabled")) == 1;
            hour = c.getInt(c.getColumnIndex("hour"));
            minutes = c.getInt(c.getColumnIndex("minutes"));
            month = c.getInt(c.getColumnIndex("month"));
            day = c.getInt(c.getColumnIndex("day"));
            daysOfWeek = c.getInt(c.getColumnIndex("daysofweek"));
            createTime = c.getLong(c.getColumnIndex("createtime"));
            alertTime = c.getLong(c.getColumnIndex("alerttime"));
            snoozeMinutes = c.getInt(c.getColumnIndex("snoozeminutes"));
            vibrate = c.getInt(c.getColumnIndex("vibrate")) == 1;
            label = c.getString(c.getColumnIndex("label"));
            type = c.getInt(c.getColumnIndex("type"));
            typeModel = c.getInt(c.getColumnIndex("typemodle"));
            // mode lives in the column named mMode, the same name toContentValues writes.
            mode = c.getInt(c.getColumnIndex("mMode"));
            typePeriod = c.getInt(c.getColumnIndex("typeperiod"));
            alert = c.getString(c.getColumnIndex("alert"));
            volume = c.getInt(c.getColumnIndex("volume"));
            aheadMinutes = c.getInt(c.getColumnIndex("aheadminutes"));
            crescendo = c.getInt(c.getColumnIndex("crescendo")) == 1;
        }
    }

    /**
     * Uses the same column names that readFromCursor reads. The id is not included, so
     * ClockManager.updateClock passes the target row id separately.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("enabled", enabled);
        cv.put("hour", hour);
        cv.put("minutes", minutes);
        cv.put("month", month);
        cv.put("day", day);
        cv.put("daysofweek", daysOfWeek);
        cv.put("createtime", createTime);
        cv.put("alerttime", alertTime);
        cv.put("snoozeminutes", snoozeMinutes);
        cv.put("vibrate", vibrate);
        cv.put("label", label);
        cv.put("type", type);
        cv.put("typemodle", typeModel);
        cv.put("typeperiod", typePeriod);
        cv.put("alert", alert);
        cv.put("volume", volume);
        cv.put("silent", silent);
        cv.put("aheadminutes", aheadMinutes);
        cv.put("crescendo", crescendo);
        cv.put("mMode", mode);
        return cv;
    }

    /**
     * Restores one field to its default. The field is named by its database column and matched
     * ignoring case; unrecognised names do nothing. enabled defaults to true, vibrate to false and
     * the other numeric fields to 0.
     */
    public void resetField(String fieldName) {
        if ("enabled".equalsIgnoreCase(fieldName)) {
            enabled = true;
        } else if ("aheadminutes".equalsIgnoreCase(fieldName)) {
            aheadMinutes = 0;
        } else if ("alerttime".equalsIgnoreCase(fieldName)) {
            alertTime = 0;
        } else if ("month".equalsIgnoreCase(fieldName)) {
            month = 0;
        } else if ("day".equalsIgnoreCase(fieldName)) {
            day = 0;
        } else if ("daysofweek".equalsIgnoreCase(fieldName)) {
            daysOfWeek = 0;
        } else if ("hour".equalsIgnoreCase(fieldName)) {
            hour = 0;
        } else if ("minutes".equalsIgnoreCase(fieldName)) {
            minutes = 0;
        } else if ("snoozeminutes".equalsIgnoreCase(fieldName)) {
            snoozeMinutes = 0;
        } else if ("vibrate".equalsIgnoreCase(fieldName)) {
            vibrate = false;
        } else if ("volume".equalsIgnoreCase(fieldName)) {
            volume = 0;
        } else if ("crescendo".equalsIgnoreCase(fieldName)) {
            // 4097: alarm clock type
            if (type == 4097) {
                // Crescendo defaults to on only for alarm clocks; events get false.
                crescendo = true;
            } else {
                crescendo = false;
            }
        }
    }
}
