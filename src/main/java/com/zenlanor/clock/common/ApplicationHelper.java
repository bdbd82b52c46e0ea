/*
 * One instance is built when the class loads; init stores the given Application, and a second call
 * overwrites the first.
 */
package com.zenlanor.clock.common;

import android.app.Application;

/**
 * Holds the running Application, handed over once by ClockApplication.onCreate.
 */
public final class ApplicationHelper {
    private static final ApplicationHelper INSTANCE = new ApplicationHelper();

    private Application application;

    private ApplicationHelper() {
    }

    public static ApplicationHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
