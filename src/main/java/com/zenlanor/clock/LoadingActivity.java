/*
 * Shows a splash screen with the app version, then opens MainActivity and finishes itself. In
 * onCreate it either schedules that switch one second later through the handler, or first runs a
 * background update check whose result code picks a delayed switch, an immediate one, or none.
 * Meanwhile init seeds default clocks on a worker thread, each guarded by a one-time flag in
 * AppSettings, so the switch and the seeding are not ordered against each other. Flurry sessions
 * open in onStart and close in onStop.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zenlanor.client.UpAndAuLib.DownloadManager;
import com.zenlanor.client.UpAndAuLib.util.ShellUtil;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.ClockManager;
import com.zenlanor.clock.clock.WeekRepeat;
import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.AppInfo;
import com.zenlanor.clock.time.UpdateListener;
import com.zenlanor.clock.time.UpdateManager;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.Locale;

public class LoadingActivity extends Activity {
	private final int MSG_RETRY = 2;
	private final int MSG_NEXT = 3;
	private TextView versionLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		versionLabel = (TextView) findViewById(R.id.splash_version_tv);
		versionLabel.setText("V" + AppInfo.getVersion(this));
		DownloadManager.getInstance().setContext(this);
		// When both checks pass, the update check is skipped entirely and only the one-second
		// delay applies.
		if (ShellUtil.isEnabled(this) && DeviceUtils.isChannel1001(this)) {
			handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
		} else {
			UpdateManager manager = new UpdateManager(this);
			manager.setListener(new UpdateListener() {

				@Override
				public void onResult(int code) {
					// Code 0 waits one second like the skipped path, and codes 2, 3 and 4 switch
					// at once. Any other code leaves the splash on screen.
					switch (code) {
					case 0:
						handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
						break;
					case 2:
						startMainActivity();
						break;
					case 3:
						startMainActivity();
						break;
					case 4:
						startMainActivity();
						break;
					default:
						break;
					}
				}
			});
			manager.checkUpdateInBackground();
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.logEvent("app_loading");
	}

	/**
	 * Created with the instance, so it exists before onCreate posts to it. Only MSG_NEXT starts
	 * MainActivity, and other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXT:
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
				break;
			default:
				break;
			}
		};
	};

	private void startMainActivity() {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left during the delay must not open the main screen.
		handler.removeMessages(MSG_NEXT);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(Logger.DEBUG);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.setReportLocation(false);
	}

	/**
	 * Runs on its own thread so the settings and clock storage work stays off the main thread. The
	 * activity may already have finished when this completes.
	 */
	private void init() {
		new Thread() {
			@Override
			public void run() {
				final AppSettings settings = new AppSettings(getApplicationContext());
				final ClockManager manager = new ClockManager(getApplicationContext());
				// Seeding happens only when checkAndSetClockInit returns false, so a later launch
				// that gets true adds no duplicate clock.
				if (!settings.checkAndSetClockInit()) {
					// 初始化一个闹钟
					Clock clock = new Clock();
					WeekRepeat repeat = new WeekRepeat(0);
					// Marks repeat days 0 through 4, five of the seven, before the mask is copied
					// into the clock. The result is a 7:30 alarm with a 5-minute snooze.
					for (int i = 0; i < 5; ++i) {
						repeat.setDay(i, true);
					}
					clock.setDaysOfWeek(repeat.daysMask);
					clock.setType(4097);
					clock.setTypePeriod(8194);
					clock.setMinutes(30);
					clock.setHour(7);
					clock.setLabel(getString(R.string.initclock_label));
					clock.setCreateTime(System.currentTimeMillis());
					clock.setVolume(Clock.DEFAULT_VOLUME);
					clock.setSnoozeMinutes(5);
					clock.setCrescendo(true);
					manager.addClock(clock);
				}
				if (!settings.checkAndSetValentineClockInit()) {
					String lang = Locale.getDefault().getLanguage();
					// A null language, or one whose code contains "hi" anywhere, skips this clock
					// even though the flag above has already been consulted.
					if (lang != null && lang.indexOf("hi") < 0) {
						Clock clock = new Clock();
						clock.setType(4098);
						clock.setTypeModel(12294);
						clock.setTypePeriod(8193);
						clock.setCreateTime(System.currentTimeMillis());
						// The date is February 14th
						// at 10:00 in the current year, and the seconds and milliseconds keep the
						// current values. If the clock is created after that date, the alert time
						// lies in the past.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.MONTH, Calendar.FEBRUARY);
						c.set(Calendar.DAY_OF_MONTH, 14);
						c.set(Calendar.HOUR_OF_DAY, 10);
						c.set(Calendar.MINUTE, 0);
						clock.setAlertTime(c.getTimeInMillis());
						clock.setVolume(50);
						clock.setLabel(getString(R.string.valentine_day));
						manager.addClock(clock);
					}
				}
			}
		}.start();
	}
}
