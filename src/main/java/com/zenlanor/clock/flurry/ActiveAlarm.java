/*
 * Receives the repeating alarm broadcast and, only when the intent carries the start-session
 * action and the context is non-null, forwards it as an active report.
 */
package com.zenlanor.clock.flurry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ActiveAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && TextUtils.equals(intent.getAction(), "com.zenlanor.clock.receiver.ACTION_START_SESSION") && context != null) {
            FlurryReporter.getInstance(context).reportActive();
        }
    }
}
