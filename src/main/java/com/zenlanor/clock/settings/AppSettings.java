/*
 * Wraps the app's default shared preferences with typed getters and setters for app settings.
 * These cover rating state, reminder count, notification and volume-button choices, a uuid,
 * one-time init flags, ringtone uri, theme colour and generic boolean or int keys. Each setter
 * commits synchronously, so the value is on disk when it returns. The notification and volume
 * setters turn radio-button ids into stored integer codes, which the matching getters return
 * unchanged.
 */
package com.zenlanor.clock.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlanor.clock.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class AppSettings {
    public static final boolean debug = false;
    public static final String TAG = AppSettings.class.getSimpleName();

    private Context context;
    private SharedPreferences prefs;

    /**
     * Because this uses the default preferences, its keys share a namespace with any other code
     * that uses that file.
     */
    public AppSettings(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public final void setLastScoreTime(String lastScoreTime) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(LAST_SCORE_TIME_KEY, lastScoreTime);
        edit.commit();
    }

    /**
     * When nothing is stored, the current time is returned in yyyy-MM-dd HH:mm:ss form. It is
     * returned but not saved, so each call with no stored value gives a fresh time.
     */
    public final String getLastScoreTime() {
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return prefs.getString(LAST_SCORE_TIME_KEY, currentTime);
    }

    /**
     * False until setScored(true) is called.
     */
    public final boolean isScored() {
        return prefs.getBoolean(IS_SCORE_KEY, IS_SCORE_DEFAULT);
    }

    public final void setScored(boolean scored) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(IS_SCORE_KEY, scored);
        edit.commit();
    }

    public final void setRemindTimes(int remindTimes) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(HAVE_REMIND_TIMES_KEY, remindTimes);
        edit.commit();
    }

    /**
     * Zero until setRemindTimes has stored a value.
     */
    public final int getRemindTimes() {
        return prefs.getInt(HAVE_REMIND_TIMES_KEY, HAVE_REMIND_TIMES_DEFAULT);
    }

    public final boolean isSettingClick() {
        return prefs.getBoolean(SETTING_CLICK_KEY, SETTING_CLICK_DEFAULT);
    }

    /**
     * The click flag can only be set to true here. Nothing in this class resets it.
     */
    public final void enableSettingClick() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(SETTING_CLICK_KEY, true);
        edit.commit();
    }

    /**
     * The notshow button stores 2, the notshowicon button stores 3, and any other id stores the
     * default 1.
     */
    public final void setNotificationItem(int checkedRadioButtonId) {
        int value = NOTIFICATION_ITEM_SET_DEFAULT;
        switch (checkedRadioButtonId) {
            case R.id.setting_notification_item_notshow:
                value = NOTIFICATION_ITEM_NOT_SHOW;
                break;
            case R.id.setting_notification_item_notshowicon:
                value = NOTIFICATION_ITEM_NOT_SHOW_ICON;
                break;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(NOTIFICATION_ITEM_SET_KEY, value);
        edit.commit();
    }

    /**
     * Only the dismiss button stores 1. Every other id stores the default 2.
     */
    public final void setVolumeItem(int checkedRadioButtonId) {
        int value = VOLUME_ITEM_SET_DEFAULT;
        switch (checkedRadioButtonId) {
            case R.id.setting_volumebutt_item_dismiss:
                value = VOLUME_ITEM_DISMISS;
                break;
        }

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(VOLUME_ITEM_SET_KEY, value);
        edit.commit();
    }

    /**
     * Returns 1 when no choice was ever saved.
     */
    public final int getNotificationItem() {
        return prefs.getInt(NOTIFICATION_ITEM_SET_KEY, NOTIFICATION_ITEM_SET_DEFAULT);
    }

    public final int getVolumeItem() {
        return prefs.getInt(VOLUME_ITEM_SET_KEY, VOLUME_ITEM_SET_DEFAULT);
    }

    /**
     * Returns an empty string until a uuid is set.
     */
    public final String getUuid() {
        return prefs.getString(UUID_KEY, UUID_DEFAULT);
    }

    public final void setUuid(String uuid) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(UUID_KEY, uuid);
        edit.commit();
    }

    /**
     * Returns the flag's earlier value and sets it to true. The first call returns false, and
     * every later call returns true, so callers can run one-time setup when the result is false.
     */
    public final boolean checkAndSetClockInit() {
        final boolean init = prefs.getBoolean(INIT_CLOCK, false);
        if (!init) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(INIT_CLOCK, true);
            edit.commit();
        }
        return init;
    }
    
    /**
     * Works like checkAndSetClockInit, but uses its own key, so the two one-time flags are
     * separate.
     */
    public final boolean checkAndSetValentineClockInit() {
        final boolean init = prefs.getBoolean(INIT_VALENTINE_CLOCK, false);
        if (!init) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(INIT_VALENTINE_CLOCK, true);
            edit.commit();
        }
        return init;
    }

    /**
     * Null means no ringtone uri has been saved.
     */
    public final String getRingUri() {
        return prefs.getString(RING_URI, null);
    }

    public final void setRingUri(String uri) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(RING_URI, uri);
        edit.commit();
    }

    public final boolean getBooleanPref(String key, boolean value) {
        return prefs.getBoolean(key, value);
    }

    public final void setBooleanPref(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * A missing key reads as -1, so callers cannot tell a stored -1 from an absent value.
     */
    public final int getIntPref(String key) {
        return prefs.getInt(key, -1);
    }

    public final void setIntPref(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    private static final String IS_SCORE_KEY = "is_score";
    private static final String HAVE_REMIND_TIMES_KEY = "have_remind_times";
    private static final int HAVE_REMIND_TIMES_DEFAULT = 0;
    private static final String LAST_SCORE_TIME_KEY = "last_score_time";
    private static final boolean IS_SCORE_DEFAULT = false;
    private static final String NOTIFICATION_ITEM_SET_KEY = "notification_item_set";
    private static final int NOTIFICATION_ITEM_SET_DEFAULT = 1;
    private static final int NOTIFICATION_ITEM_NOT_SHOW = 2;
    private static final int NOTIFICATION_ITEM_NOT_SHOW_ICON = 3;
    private static final String VOLUME_ITEM_SET_KEY = "volume_item_set";
    private static final int VOLUME_ITEM_SET_DEFAULT = 2;
    private static final int VOLUME_ITEM_DISMISS = 1;
    private static final String UUID_KEY = "uuid_key";
    private static final String UUID_DEFAULT = "";

    private static final String SETTING_CLICK_KEY = "setting_click";
    private static final boolean SETTING_CLICK_DEFAULT = false;

    private static final String INIT_CLOCK = "init_clock";
    private static final String INIT_VALENTINE_CLOCK = "init_valentine_clock";
    private static final String RING_URI = "ring_uri";
    
    // theme store
    public final int getThemeColor() {
        // A missing theme colour reads as 0.
        return prefs.getInt("theme_color", 0);
    }
    public final void setThemeColor(int colorId){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("theme_color", colorId);
        edit.commit();
    }
}
