/*
 * Static helpers for the clock: a ringtone title cache, default alarm sound lookup, a playability
 * probe, built-in song names, status bar height, lunar date text, and network, email and locale
 * checks. The title cache is filled once when the class loads, using
 * ClockApplication.getAppContext(), so that context must be available before any member here is
 * first used. isPlayable consults that cache, isBuiltinRingtone and FileUtils.getFileName to
 * decide how to turn its argument into a Uri.
 */
package com.zenlanor.clock.time;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenlanor.clock.MusiclistFragment;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.service.ClockApplication;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 有关媒体体的公共类方法
 *
 */
public final class MediaUtils {

    /**
     * Maps the ringtone URI column joined by "/" to the row id onto the ringtone's title;
     * isPlayable checks whether a string is one of these keys.
     */
    public static HashMap<String, String> ringtoneTitles = new HashMap<String, String>();

    static {
        ringtoneTitles.clear();
        RingtoneManager manager = new RingtoneManager(ClockApplication.getAppContext());
        manager.setType(RingtoneManager.TYPE_ALL);
        try {
            Cursor cursor = null;
            try {
                cursor = manager.getCursor();
                // An empty cursor leaves the map empty; any exception is printed and swallowed, so
                // the map may hold only the rows read before it.
                if (cursor.moveToFirst()) {
                    do {
                        String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                        String key = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                                + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
                        ringtoneTitles.put(key, title);
                    }
                    while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

        }
    }

    /**
     * 是否有网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception yields false; only an active network that reports connected gives true.
        boolean result = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = manager.getActiveNetworkInfo();
            if (netinfo != null && netinfo.isConnected()) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 验证电子邮箱格式
     */
    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern
                .compile("^(\\w+([-+.]\\w+)*)@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        return pattern.matcher(email).matches();
    }

    /** 判断所有的数组是否都不包含元素 */
    public static boolean allListsEmpty(SparseArray<List<Clock>> clocks) {
        boolean result = true;
        if (clocks != null) {
            for (int index = 0; index < clocks.size(); index++) {
                List<Clock> clockList = clocks.valueAt(index);
                // Once a non-empty list has set result to false, !result keeps it false for later
                // entries, and null lists count as empty. Example: entries [empty, [clock], null]
                // give true, false, false. A null or empty array returns true.
                if (!result || (clockList != null && !clockList.isEmpty())) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /** 获取最大音量 */
    public static int getMaxVolume() {
        Context context = ClockApplication.getAppContext();
        // Highest volume index of the alarm stream, not a percentage.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }

    /** 获取系统默认的闹钟铃声 */
    public static Uri getDefaultAlarmUri(Context context) {
        Uri result = null;

        // Tries alarm, then all types, then ringtone, then notification sources, each by the
        // user's setting, then the RingtoneManager default, and for all but the all-types step the
        // Settings.System constant; the first non-null wins, each failure is swallowed, and null
        // is returned if nothing yields a URI.
        if (result == null) {
            try {
                result = RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALARM);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = Settings.System.DEFAULT_ALARM_ALERT_URI;
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALL);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = Settings.System.DEFAULT_RINGTONE_URI;
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } catch (Exception e) {
            }
        }

        if (result == null) {
            try {
                result = Settings.System.DEFAULT_NOTIFICATION_URI;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * 判断音频文件是否可播放
     */
    public static boolean isPlayable(String url) {
        boolean result = false;
        if (url != null) {
            MediaPlayer mp = null;
            try {
                String encoded = null;

                // Strings that are neither built-in names, cached ringtone keys nor media content
                // URIs are treated as plain paths and escaped with Uri.encode before parsing.
                if (!isBuiltinRingtone(FileUtils.getFileName(url))
                        && ringtoneTitles.get(url) == null
                        && !url.startsWith("content://media")) {
                    encoded = Uri.encode(url);
                }

                Uri uri = Uri.parse(encoded != null ? encoded : url);

                mp = new MediaPlayer();
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Logger.log("Error occurred while playing audio.");
                        mp.stop();
                        mp.release();
                        return true;
                    }
                });
                mp.setAudioStreamType(AudioManager.STREAM_ALARM);
                mp.setDataSource(ClockApplication.getAppContext(), uri);
                // prepare runs synchronously; returning without an exception is the only way
                // result becomes true, and the player is released in finally either way.
                mp.prepare();
                result = true;
            } catch (Exception e) {
            } finally {
                if (mp != null) {
                    mp.release();
                }
            }
        }
        return result;
    }

    /**
     * 是否是内置铃声
     */
    public static boolean isBuiltinRingtone(String name) {
        boolean result = false;

        // TextUtils.equals accepts nulls, so a null name matches only a null entry.
        for (String song : MusiclistFragment.sampleSongs) {
            if (TextUtils.equals(song, name)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 根据内置歌曲名称获取相应的midi文件名
     */
    public static String getMidiFileName(String name) {
        String result = null;
        // Only these three names map to a MIDI file name; anything else returns null.
        if (TextUtils.equals("wewishyouamerrychristmas", name)) {
            result = "We Wish You a Merry Christmas.mid";
        } else if (TextUtils.equals("silentnight", name)) {
            result = "Silent Night.mid";
        } else if (TextUtils.equals("jinglebells", name)) {
            result = "Jingle Bells.mid";
        }

        return result;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        Rect frame = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height; when it is 0 the
        // height is read from the framework dimension instead.
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            statusBarHeight = MediaUtils.readStatusBarHeight(context);
        }
        return statusBarHeight;
    }

    private static int readStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the internal dimension id status_bar_height by reflection and resolves it to
            // pixels; any failure prints the trace and returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int num = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chinese short weekday names, indexed by DAY_OF_WEEK minus one with Sunday first.
     */
    private static String[] weekdayNames = new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    /**
     * 格式化日期时间
     */
    public static String formatDate(Date date, int calendarType, boolean withWeekday) {
        // The month is passed 1-based to LunarCalendar.convert, and getLunarMonthName and
        // getYearIndex are called after it on the same instance. calendarType then picks the
        // result: 8193 prefixes year and month name, 8194 gives an empty string, 8195 keeps the
        // converted text, 8196 prefixes the month name, and any other value returns null. The
        // weekday follows a space when withWeekday is set.
        LunarCalendar lunarCalendar = new LunarCalendar();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        String result = lunarCalendar.convert(mCalendar.get(Calendar.YEAR),
                (mCalendar.get(Calendar.MONTH) + 1), mCalendar.get(Calendar.DAY_OF_MONTH), true);
        String monthName = lunarCalendar.getLunarMonthName();
        String year = String.valueOf(lunarCalendar.getYearIndex());
        String weekday = weekdayNames[(mCalendar.get(Calendar.DAY_OF_WEEK) - 1)];
        // 按日历类型拼接
        if (calendarType == 8193) {
            if (withWeekday) {
                result = year + monthName + result + " " + weekday;
            } else {
                result = year + monthName + result;
            }
        } else if (calendarType == 8194) {
            result = "";
        } else if (calendarType == 8195) {
            if (withWeekday) {
                result = result + " " + weekday;
            }
        } else if (calendarType == 8196) {
            if (withWeekday) {
                result = monthName + result + " " + weekday;
            } else {
                result = monthName + result;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 当前是否为中国地区的时间
     */
    public static boolean isChinaLocale(Context context) {
        // Only the country of the resource configuration's locale is compared and language is
        // ignored, so zh_TW returns false and en_CN returns true.
        return context.getResources().getConfiguration().locale.getCountry().equals("CN");
    }

}
