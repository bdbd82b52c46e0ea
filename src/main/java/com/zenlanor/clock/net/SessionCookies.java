package com.zenlanor.clock.net;

import android.text.TextUtils;

import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.log.Logger;

import org.apache.http.cookie.Cookie;

/**
 * Keeps the session details.
 */
public class SessionCookies {

    static final boolean DEBUG = Logger.DEBUG;
    final static String TAG = SessionCookies.class.getSimpleName();

    /**
     * get the session id.
     * 
     * @return a string object stands for session id
     */
    public static String getSessionId() {
        // Returns the cookie value, or null when there is no cookie or its value is empty; callers
        // then omit the header.
        Cookie cookie = ClockApplication.getCookie();
        if (cookie != null && !TextUtils.isEmpty(cookie.getValue())) {
            return cookie.getValue();
        }
        return null;
    }
}
