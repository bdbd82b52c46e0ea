/*
 * Base for full-screen alert screens that wake the device and show over the lock screen. onCreate
 * registers a receiver for time ticks and the app's killed and snooze broadcasts, reads the shown
 * clock from the launching intent and takes the screen wake lock. onNewIntent repeats the reading
 * and the lock for each new intent, and onDestroy undoes the receiver, the lock and the analytics
 * session. Subclasses supply updateTime, which runs on every tick, and may override dismiss and
 * handleBroadcast. alarmClock and isStatusBarLaunch are the state they share with this class.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.ui.PanelStateListener;
import com.zenlanor.clock.ui.PushUpRelativeLayout;
import com.flurry.android.FlurryAgent;

public abstract class AlertBaseActivity extends Activity implements
                PanelStateListener {
        public static final boolean DEBUG = Logger.DEBUG;

        /**
         * The clock this screen alerts for, decoded from the intent's raw extra. A status-bar
         * launch sets no new value, so it keeps the clock from an earlier intent.
         */
        protected Clock alarmClock;
        /**
         * True when the latest intent carried the status-bar notification action; then no clock is
         * read from that intent.
         */
        protected boolean isStatusBarLaunch = false;

        PushUpRelativeLayout rootLayout;

        /**
         * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
         */
        private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                        handleBroadcast(intent);
                }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                // Custom actions the receiver also accepts. This class reacts to the killed one,
                // while the snooze one is left to subclasses through handleBroadcast.
                filter.addAction("com.zenlanor.clock.killed");
                filter.addAction("com.zenlanor.clock.snooze");

                // Registered before parseIntent, which may call finish; the finished activity
                // still reaches onDestroy, which unregisters it.
                registerReceiver(timeReceiver, filter);
                parseIntent();

                // wake up
                WakeLocks.acquireScreenLock(getApplicationContext());
        }

        @Override
        protected void onStart() {
                super.onStart();

                // Each onStart opens a session that onDestroy ends; the continue time below is 11
                // * 60 * 1000 = 660000 ms.
                FlurryAgent.onStartSession(getApplicationContext(),
                                "YOUR_FLURRY_API_KEY");

                // Set the session continue time out to 11 min
                FlurryAgent.setContinueSessionMillis(11 * 60 * 1000);
        }

        @Override
        protected void onResume() {
                // Flags are added before super.onResume so that each time the screen comes to the
                // front, the window shows over the keyguard and turns the display on.
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                super.onResume();
        }

        @Override
        protected void onNewIntent(Intent intent) {
                // setIntent must come first, because parseIntent reads getIntent(), which would
                // otherwise still return the intent the activity was started with.
                setIntent(intent);
                super.onNewIntent(intent);
                parseIntent();

                WakeLocks.acquireScreenLock(getApplicationContext());
        }

        /**
         * Sets isStatusBarLaunch and alarmClock from the current intent. A status-bar action only
         * sets the flag. Any other intent must carry a raw extra that deserializes to a clock, or
         * the activity finishes. finish only schedules the close, so the caller's remaining code
         * still runs afterwards.
         */
        private void parseIntent() {
                if (getIntent() != null) {
                        String action = getIntent().getAction();
                        if (action != null
                                        && action.equals("com.zenlanor.clock.alarm.StausBar_Notification")) {
                                isStatusBarLaunch = true;
                        } else {
                                isStatusBarLaunch = false;
                                byte[] rawData = getIntent().getByteArrayExtra(
                                                "com.zenlanor.clock.extra.raw");
                                if (rawData != null) {
                                        // A null result from the deserializer is handled the same
                                        // way as a missing extra.
                                        alarmClock = ClockSerializer.deserialize(rawData);
                                        if (alarmClock == null) {
                                                Logger.warn("AlertBaseActivity",
                                                                "clock is null or clock is not enable!!");
                                                finish();
                                                return;
                                        }
                                } else {
                                        Logger.warn("AlertBaseActivity",
                                                        "clock is null or clock is not enable!!");
                                        finish();
                                        return;
                                }
                        }
                } else {
                        // A null intent also closes the screen.
                        finish();
                }
        }

        /**
         * Called on each ACTION_TIME_TICK broadcast, about once a minute, to refresh the shown
         * time.
         */
        protected abstract void updateTime();

        @Override
        protected void onPause() {
                super.onPause();
                if (DEBUG) {
                        Logger.log("AlertBaseActivity", "onPause");
                }
        }

        @Override
        protected void onDestroy() {
                // Teardown undoes the setup: the receiver from onCreate, the screen lock taken in
                // onCreate and onNewIntent, then the analytics session opened in onStart.
                unregisterReceiver(timeReceiver);

                // release screen lock
                WakeLocks.releaseScreenLock();

                // Flurry
                FlurryAgent.onEndSession(getApplicationContext());

                super.onDestroy();
                if (DEBUG) {
                        Logger.log("AlertBaseActivity", "onDestroy");
                }
        }

        /**
         * Does nothing here; it is called when a volume key is pressed and the volume setting item
         * is 1. AlertClockActivity overrides it to stop the alert.
         */
        public void dismiss() {

        }

        /**
         * Back plays a shake on the root view instead of leaving, since super is not called for
         * it. Volume keys return true and are consumed, so they never change the volume; with
         * volume setting item 1 they also dismiss. Other keys get the default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                boolean val = true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Animation shakeY = AnimationUtils.loadAnimation(this,
                                        R.anim.shake_y_coordinate);
                        // The subclass layout must contain R.id.alert_layout_root, or root is null
                        // here.
                        View root = findViewById(R.id.alert_layout_root);
                        root.startAnimation(shakeY);
                        val = false;
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                                || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                        AppSettings settings = new AppSettings(getApplicationContext());
                        int settingVolumeItem = settings.getVolumeItem();
                        if (settingVolumeItem == 1) {
                                dismiss();
                        }
                } else {
                        val = super.onKeyDown(keyCode, event);
                }
                return val;
        }

        /**
         * Updates the time on each time tick and closes the screen when the
         * shown clock was killed.
         */
        protected void handleBroadcast(Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action)) {
                        updateTime();
                } else if ("com.zenlanor.clock.killed".equals(action)) {
                        // This local shadows the field. It holds the clock named in the broadcast,
                        // which is compared by id with the clock this screen shows.
                        Clock alarmClock = null;
                        byte[] rawData = intent.getByteArrayExtra("com.zenlanor.clock.extra.raw");
                        if (rawData != null) {
                                alarmClock = ClockSerializer.deserialize(rawData);
                        }

                        // Only a kill of this screen's own clock closes it. A broadcast without an
                        // extra, with one that does not decode, or with another clock id is
                        // ignored.
                        if (alarmClock != null && this.alarmClock != null
                                        && alarmClock.getId() == this.alarmClock.getId()) {
                                if (DEBUG) {
                                        Logger.log("AlertBaseActivity", "ALARM_KILLED");
                                }
                                // refresh the alarm
                                AlarmScheduler.getInstance(this).refreshAlarm();
                                // finish follows the scheduler refresh, so a subclass can check
                                // isFinishing after calling this method to learn that the screen
                                // is closing.
                                this.finish();
                        }
                }
        }
}
