/*
 * Records the user's answers to upgrade prompts in a private preferences file. Each answer is tied
 * to a "from_to" version-code key. There is one slot for an ignore answer and one for a dismiss
 * answer. The read methods return the saved value only if the version pair asked about matches the
 * pair stored in that slot; otherwise they return the defaults 1 and true. A new answer for a
 * different pair overwrites the earlier one.
 */
package com.zenlanor.clock.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class UpgradePrefs {
    private Context context;

    public UpgradePrefs(Context context) {
        this.context = context;
    }

    /**
     * The pair and the ignore time are saved with two separate commits.
     */
    public final void ignoreUpgradeAlert(long versionCodeFrom, long versionCodeTo, int ignoreTime) {
        putPref(context, ALERT_IGNORE_VERSIONCODE, versionKey(versionCodeFrom, versionCodeTo));
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).edit();
        edit.putInt(ALERT_IGNORE_TIME, ignoreTime);
        edit.commit();
    }

    /**
     * For example, after ignoreUpgradeAlert(12, 13, 3), the call getIgnoreAlertTime(12, 13) gives
     * 3 and getIgnoreAlertTime(12, 14) gives 1.
     */
    public final int getIgnoreAlertTime(long versionCodeFrom, long versionCodeTo) {
        final String storedKey = getPref(context, ALERT_IGNORE_VERSIONCODE, "");
        final boolean same = versionKey(versionCodeFrom, versionCodeTo).equals(storedKey);
        return same ? context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).getInt(ALERT_IGNORE_TIME, 1) : 1;
    }

    /**
     * Marks the alert as dismissed only for this exact pair. A later pair will show the alert
     * again.
     */
    public final void dismissUpgradeAlert(long versionCodeFrom, long versionCodeTo) {
        putPref(context, IS_ALERT_VERSIONCODE, versionKey(versionCodeFrom, versionCodeTo));
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).edit();
        edit.putBoolean(IS_ALERT, false);
        edit.commit();
    }

    /**
     * Returns false only after dismissUpgradeAlert was called with the same two codes.
     */
    public final boolean shouldShowAlert(long versionCodeFrom, long versionCodeTo) {
        final String storedKey = getPref(context, IS_ALERT_VERSIONCODE, "");
        final boolean same = versionKey(versionCodeFrom, versionCodeTo).equals(storedKey);
        return same ? context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).getBoolean(IS_ALERT, true) : true;
    }

    /**
     * Commits straight away to the shared library file used by every method here.
     */
    private static void putPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    private static String getPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Stores the timestamp under upgrade_time in the same file. Nothing in this class reads it
     * back.
     */
    public final void setUpgradeTime(long startTimestamp) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_LIB, Context.MODE_PRIVATE).edit();
        edit.putLong(UPGRADE_TIME, startTimestamp);
        edit.commit();
    }

    private static String versionKey(long versionCodeFrom, long versionCodeTo) {
        // The two codes are joined with a separator. For example, 12 and 13 give "12_13".
        return (versionCodeFrom + "_" + versionCodeTo);
    }

    /**
     * All keys live in this file, separate from the default preferences used by AppSettings.
     */
    private static final String PREFS_LIB = "UpgradeAndAuxiliaryLib";
    private static final String UPGRADE_TIME = "upgrade_time";
    private final static String ALERT_IGNORE_VERSIONCODE = "alert_ignore_versioncode";
    private final static String ALERT_IGNORE_TIME = "alert_ignore_time";
    private final static String IS_ALERT_VERSIONCODE = "is_alert_versioncode";
    private final static String IS_ALERT = "is_alert";
}
