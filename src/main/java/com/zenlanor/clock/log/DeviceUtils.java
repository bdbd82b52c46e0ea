/*
 * Reads package, screen and audio details and steps the alarm stream volume. Version name, version
 * code and channel id come from the PackageManager and are cached in static fields once found.
 * Alarm volume moves one ADJUST step at a time and is re-read after each step. adjustAlarmVolume
 * returns the level it started from, which restoreAlarmVolume can later walk back to. A static
 * block runs at class load, tries to start a shell process and logs whether that worked.
 */
package com.zenlanor.clock.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;

public class DeviceUtils {

    private static final String tag = DeviceUtils.class.getSimpleName();
    private static final boolean debug = Logger.DEBUG;

    private static boolean isCracked = false;

    static {
        Process process = null;
        try {
            // isCracked becomes true if starting a grep process succeeds and false on IOException;
            // any started process is destroyed at once.
            process = Runtime.getRuntime().exec("grep");
            isCracked = true;
        } catch (IOException e) {
            isCracked = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        Logger.info(tag, "isCracked = " + isCracked);
    }

    public static double ratio = 0;

    private static String versionName = null;

    private static int channelId = -1;

    private static int versionCode = -1;

    public static String getVersionName(Context context) {
        // A null result is not cached, so the lookup runs again on each call until it succeeds; a
        // null Context just returns whatever is cached.
        if (versionName != null || context == null)
            return versionName;

        // Only the package name is used, and a ComponentName over the Context's own class gives
        // the Context's package.
        ComponentName component = new ComponentName(context, context.getClass());
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(component.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static final long startTime = System.currentTimeMillis();

    public static int getChannelId(Context context) {

        // A missing CHANNEL_ID key yields getInt's default 0, which is then cached. A missing
        // meta-data bundle throws and leaves -1, so the next call tries again.
        if (channelId < 0) {
            try {
                channelId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                        .metaData.getInt("CHANNEL_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channelId;
    }
    
    public static boolean isChannel1001(Context context) {
        return getChannelId(context) == 1001;
    }

    public static int getVersionCode(Context context) {

        // -1 means not yet looked up; a null Context or a failed lookup keeps -1, so a later call
        // retries.
        if (versionCode == -1) {
            if (context == null)
                return versionCode = -1;

            ComponentName component = new ComponentName(context, context.getClass());
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(component.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (Exception e) {
                return versionCode = -1;
            }
        }
        return versionCode;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int port = 8080;

    /**
     * Width in pixels of the default display as reported by the WindowManager.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static int adjustAlarmVolume(Context context, int percent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The target rounds up: a max of 7 at 50 percent gives 3.5, which becomes 4.
        int toVolume = Double.valueOf(Math.ceil((double) (maxAlarmVolume * percent) / 100)).intValue();
        int alarmVol = curVolume;
        int lastAlarmVol = alarmVol;
        // Lowers one step at a time and stops when a step no longer lowers the volume, so a stream
        // that will not move cannot loop forever.
        while (toVolume < alarmVol) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER,
                    0);
            alarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            if (debug)
                Logger.debug(tag, "alarmVol:" + alarmVol + ",maxAlarmVolume:" + maxAlarmVolume);

            if (alarmVol >= lastAlarmVol)
                break;

            lastAlarmVol = alarmVol;
        }
        // Raises in the same stepwise way when the current level is below the target.
        while (toVolume > alarmVol) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
            alarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            if (debug)
                Logger.debug(tag, "alarmVol:" + alarmVol + ",maxAlarmVolume:" + maxAlarmVolume);

            // stop once the volume no longer rises
            if (alarmVol <= lastAlarmVol)
                break;

            lastAlarmVol = alarmVol;
        }
        // Returns the level from before any change, not the new one, so the caller can restore it.
        return curVolume;
    }

    /**
     * -1 means there is nothing to restore. Steps toward savedVolume until it is reached or a step
     * no longer changes the volume.
     */
    public static void restoreAlarmVolume(Context context, int savedVolume) {
        if (savedVolume == -1)
            return;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int adjust = 0;
        if (savedVolume > currentVolume) {
            adjust = AudioManager.ADJUST_RAISE;
        } else if (savedVolume < currentVolume) {
            adjust = AudioManager.ADJUST_LOWER;
        } else {
            // 不变
            return;
        }
        // For example, saved 5 and current 2 raises through 3 and 4 to 5 and stops; if a step
        // leaves the volume at 2, the loop breaks instead.
        while (savedVolume != currentVolume) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, adjust, 0);
            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            if (newVolume == currentVolume) {
                // 已经达到Max或Min
                break;
            }
            currentVolume = newVolume;
        }
    }
}
