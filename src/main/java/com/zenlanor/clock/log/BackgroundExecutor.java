/*
 * Runs posted Runnables one at a time, in posting order, on a single background thread that starts
 * when the class loads.
 */
package com.zenlanor.clock.log;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundExecutor {

    private static final HandlerThread workerThread = new HandlerThread("AsyncHandler");

    private static final Handler handler;

    static
    {
        workerThread.start();
        handler = new Handler(BackgroundExecutor.workerThread.getLooper());
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

}
