/*
 * Every public method funnels into write with a priority (debug, info, warn or error) and a tag,
 * using the fixed tag Clock when the caller gives none. The overloads taking a Throwable pass an
 * empty message, so the entry is just the stack trace.
 */
package com.zenlanor.clock.log;

import android.util.Log;

/**
 * The app's log switch and log calls. The constant flags guard verbose blocks at compile time;
 * enabled is read from the properties file by ClockApplication, and every call below writes to
 * android.util.Log only while it is true.
 */
public class Logger {
    private static final String TAG = "Clock";

    public static final boolean DEBUG = false;
    public static final boolean debug = false;
    public static final boolean debugEnabled = false;
    /**
     * Being mutable and checked on each call, it can switch logging on or off while the app runs.
     */
    public static boolean enabled = false;

    private static void write(int priority, String tag, String msg, Throwable tr) {
        if (enabled) {
            // Without a throwable, String.valueOf turns a null message into the text null; with
            // one, message and trace are joined by a newline, so error(tr) writes an empty first
            // line and then the trace.
            Log.println(priority, tag, tr == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void log(String msg) {
        write(Log.DEBUG, TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void log(Throwable tr) {
        write(Log.ERROR, TAG, "", tr);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String msg) {
        write(Log.DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void info(String msg) {
        write(Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void print(String msg) {
        write(Log.INFO, TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void error(String msg) {
        write(Log.ERROR, TAG, msg, null);
    }

    public static void error(Throwable tr) {
        write(Log.ERROR, TAG, "", tr);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void logException(Throwable tr) {
        write(Log.ERROR, TAG, "", tr);
    }
}
