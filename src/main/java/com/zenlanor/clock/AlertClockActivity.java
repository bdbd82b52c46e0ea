/*
 * Alert screen for one clock or calendar event: it shows the current time, the clock label and,
 * depending on the type, either a snooze control or the date. The base class supplies alarmClock
 * and isStatusBarLaunch, and this class's own parseIntent turns them into view state on create and
 * on each new intent. Tapping the snooze circle or receiving a snooze broadcast runs snooze, which
 * stops the alert service and counts down with a CountDownTimer that also updates the
 * notification. A panel tap, or a volume key when so set, dismisses: the snooze record is cleared,
 * the scheduler is refreshed and the screen finishes. snoozeTimer is cancelled before a new
 * countdown starts, when a killed broadcast closes the screen, and on dismiss.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.alarm.NotificationHelper;
import com.zenlanor.clock.clock.SnoozeHelper;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.service.AlertService;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.service.RateManager;
import com.zenlanor.clock.time.DateTimeUtils;
import com.zenlanor.clock.ui.PushUpRelativeLayout;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AlertClockActivity extends AlertBaseActivity implements View.OnClickListener {
        
        /**
         * Keeps per-clock snooze records: whether the limit is reached, saving a snooze, reading
         * its count and removing it.
         */
        SnoozeHelper snoozeManager;
        AlarmScheduler alarmScheduler;

        View snoozeLayout;
        TextView snoozeTip;
        TextView nextAlertTime;
        TextView clockTitle;

        TextView nowTime;

        /**
         * Countdown for the current snooze; null until the first snooze.
         */
        CountDownTimer snoozeTimer;

        /**
         * Runs after the label has been laid out, so getLineCount is accurate. Three or more lines
         * switch to the smaller 16sp size and fewer lines use 23sp; either way the label is then
         * capped at three lines.
         */
        Handler titleHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (clockTitle.getLineCount() >= 3) {
                    clockTitle.setTextSize(16);
                } else {
                    clockTitle.setTextSize(23);
                }
                clockTitle.setMaxLines(3);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.layout_alert_clock);

                // Views are looked up only after setContentView. The base onCreate has already
                // read the intent, so alarmClock is ready for parseIntent below.
                rootLayout = (PushUpRelativeLayout)this.findViewById(R.id.alert_layout_root);
                // Tap callbacks from the panel reach onTap, which dismisses.
                rootLayout.setPanelStateListener(this);
                
                int[] colorArray;
                int themeColor = new AppSettings(getApplicationContext()).getThemeColor();
                // gradient colors per theme
                switch (themeColor) {
                    case 8194:
                        colorArray = new int[] { -9056622, -13126539 };
                        break;
                    case 8195:
                        colorArray = new int[] { -7884550, -10446598 };
                        break;
                    case 8196:
                        colorArray = new int[] { -1461543, -4093519 };
                        break;
                    // Any theme value not listed above falls back to this gradient.
                    default:
                        colorArray = new int[] { -406678, -21440 };
                        break;
                }
                GradientDrawable gradient = new GradientDrawable(
                                GradientDrawable.Orientation.TR_BL,
                                colorArray);
                rootLayout.setGradientBackground(gradient);

                snoozeManager = new SnoozeHelper(getApplicationContext());
                alarmScheduler = AlarmScheduler.getInstance(getApplicationContext());

                snoozeLayout = findViewById(R.id.snooze_layout);
                snoozeTip = (TextView) findViewById(R.id.snooze_tip);

                nextAlertTime = (TextView) findViewById(R.id.next_alert_time);

                clockTitle = (TextView) findViewById(R.id.clock_title);
                
                nowTime = (TextView) findViewById(R.id.now_time);
                
                Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.translate_up_down);
                findViewById(R.id.alert_close).startAnimation(anim);

                // Loaded again so the arrow runs its own instance rather than sharing one with the
                // close control.
                anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.translate_up_down);
                findViewById(R.id.alert_arrow).startAnimation(anim);
                
                // This is the private parseIntent of this class, not the base one; it only fills
                // the views.
                parseIntent();
            }

            /**
             * Fills the views from alarmClock and does nothing for a status-bar launch or when no
             * clock was read. For the clock type, the date line hides and snooze is offered if
             * allowed. For other types, any countdown is stopped, snooze is hidden and the
             * next-alert line shows, and updateTime writes the date into it for calendar events.
             */
            private void parseIntent() {
                if (!isStatusBarLaunch && (alarmClock != null)) {
                    clockTitle.setText(alarmClock.getLabel());
                    // Posting defers the size check until the new label has been laid out.
                    clockTitle.post(new Runnable() {
                        @Override
                        public final void run() {
                            titleHandler.sendEmptyMessage(0);
                        }
                    });

                    // 4097: clock type
                    if (alarmClock.getType() == 4097) {
                        nextAlertTime.setVisibility(View.GONE);
                        // Example: a clock with 5 snooze minutes that is below its limit gets the
                        // clickable circle. With 0 minutes or the limit reached, the circle's
                        // background turns transparent and the tip hides.
                        if (alarmClock.getSnoozeMinutes() > 0 && !snoozeManager
                                        .hasReachedSnoozeLimit(alarmClock.getId())) {
                            snoozeLayout.setBackgroundResource(R.drawable.circle);
                            snoozeLayout.setClickable(true);
                            snoozeTip.setVisibility(View.VISIBLE);
                            snoozeLayout.setOnClickListener(this);
                        } else {
                            snoozeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                            snoozeTip.setVisibility(View.GONE);
                        }
                    } else {
                        if(snoozeTimer!=null) {
                            snoozeTimer.cancel();
                        }
                        snoozeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        snoozeTip.setVisibility(View.GONE);
                        nextAlertTime.setVisibility(View.VISIBLE);
                    }
                    updateTime();
                    
                    if (DEBUG) {
                        Logger.log("ClockAlertActivity", "Clock:" + alarmClock.toString());
                    }
                }
        }
        

        @Override
        protected void onStart() {
                super.onStart();
                if (DEBUG) {
                        Logger.log("ClockAlertActivity", "onStart");
                }
        }

        @Override
        protected void onNewIntent(Intent intent) {
                // The base call sets the new intent and re-reads alarmClock and isStatusBarLaunch.
                // The views are refreshed only when a clock is present and the intent was not a
                // status-bar launch.
                super.onNewIntent(intent);
                if (DEBUG) {
                        Logger.log("ClockAlertActivity", "onNewIntent");
                }
                if (alarmClock != null && !isStatusBarLaunch) {
                    // refresh the views for the new alert
                    parseIntent();
                }
        }

        @Override
        protected void onResume() {
                super.onResume();
                if (DEBUG) {
                        Logger.log("ClockAlertActivity", "onResume");
                }
                
                // Refreshes right away instead of waiting up to a minute for the next tick.
                updateTime();
            }

        @Override
        protected final void updateTime() {
                long currentTime = System.currentTimeMillis();
                nowTime.setText(DateTimeUtils.formatClockTime(getApplicationContext(), currentTime));

                // 4098: calendar event type
                if ((alarmClock != null) && (alarmClock.getType() == 4098)) {
                        nextAlertTime.setText(DateTimeUtils.getDateString(getApplicationContext(), currentTime));
                }
        }

        @Override
        public void onClick(View view) {
                switch (view.getId()) {
                case R.id.snooze_layout:
                        snooze();
                        break;

                default:
                        break;
                }
        }

        /**
         * Releases the wake lock first, then records the snooze. On success, the alert and its
         * service stop, the circle becomes a plain unclickable background, and a countdown of the
         * snooze length ticks every second. On failure, the service stops and the screen closes.
         */
        private void snooze() {
                // release screen lock
                WakeLocks.releaseScreenLock();

                // Example: 5 snooze minutes give 5 * 60 * 1000 = 300000 ms, so the timer ticks
                // about 300 times.
                long snoozeMills = alarmClock.getSnoozeMinutes() * 60 * 1000;
                boolean isSnoozeOK = snoozeManager.saveSnooze(alarmClock.getId(),
                                alarmClock.getSnoozeMinutes());
                if (isSnoozeOK) {
                        // stop alert
                        alarmScheduler.snoozeAlert();

                        // stop alert service
                        stopService(new Intent(this, AlertService.class));

                        nextAlertTime.setVisibility(View.VISIBLE);
                        snoozeTip.setVisibility(View.GONE);
                        snoozeLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        snoozeLayout.setClickable(false);
                        nextAlertTime.setVisibility(View.VISIBLE);

                        // start count down
                        if (snoozeTimer != null) {
                                // Cancelling the previous timer keeps two countdowns from writing
                                // the same text and notification.
                                snoozeTimer.cancel();
                        }
                        snoozeTimer = new CountDownTimer(snoozeMills, DateUtils.SECOND_IN_MILLIS) {
                                @Override
                                public void onTick(final long millisUntilFinished) {
                                        // Each tick writes the remaining time to the screen and
                                        // refreshes the snooze notification with the same value.
                                        nextAlertTime.setText(getResources()
                                                                        .getString(
                                                                                        R.string.next_alert_time,
                                                                                        DateTimeUtils
                                                                                                        .formatDuration(millisUntilFinished)));
                                        NotificationHelper.getInstance()
                                                        .showSnooze(alarmClock,
                                                                        getApplicationContext(),
                                                                        millisUntilFinished);
                                }

                                @Override
                                public void onFinish() {
                                        // Only the text is hidden; the activity itself stays open.
                                        nextAlertTime.setVisibility(View.GONE);
                                }
                        };
                        snoozeTimer.start();
                } else {
                        // stop alert service
                        stopService(new Intent(this, AlertService.class));
                        // finish
                        finish();
                }
        }

        @Override
        protected final void handleBroadcast(Intent intent) {
                // Base handling runs first: a tick calls updateTime, and a killed broadcast for
                // this clock refreshes the scheduler and finishes.
                super.handleBroadcast(intent);
                // A killed clock's screen closes; its snooze countdown ends with it.
                if (isFinishing() && snoozeTimer != null) {
                        snoozeTimer.cancel();
                }
                // A snooze broadcast is acted on only for the clock type; other types ignore it.
                if (alarmClock != null && alarmClock.getType() == 4097) {
                        if (intent != null && "com.zenlanor.clock.snooze".equals(intent.getAction())) {
                                snooze();
                        }
                }
        }

        @Override
        public final void onTap() {
                dismiss();
        }

        @Override
        public final void dismiss() {
                if (alarmClock != null && alarmClock.getType() == 4097) {
                        // Catalogue Flurry Event
                        Map<String, String> event = new HashMap<String, String>();
                        // The count is read before removeSnooze runs below.
                        String value = String.valueOf(new SnoozeHelper(
                                        getApplicationContext()).getSnoozeCount(alarmClock
                                                        .getId()));
                        event.put("snooze_count", value);
                        FlurryAgent.logEvent("snooze_count", event);

                        if (DEBUG) {
                                Logger.log("Flurry", "snooze_count:" + value);
                        }

                        // Cancel CountDownTimer
                        if (snoozeTimer != null) {
                                snoozeTimer.cancel();
                        }
                        // remove snooze
                        snoozeManager.removeSnooze(alarmClock.getId());
                }

                // refresh the alarm
                alarmScheduler.refreshAlarm();
                // stop alert service
                stopService(new Intent(this, AlertService.class));

                // increase count
                new RateManager(getApplicationContext()).increaseCount();

                // finish
                finish();
        }

}
