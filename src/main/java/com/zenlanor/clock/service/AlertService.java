package com.zenlanor.clock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenlanor.clock.AlertClockActivity;
import com.zenlanor.clock.R;
import com.zenlanor.clock.alarm.NotificationHelper;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.clock.SnoozeHelper;
import com.zenlanor.clock.log.ClockSerializer;
import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.WakeLocks;
import com.zenlanor.clock.settings.AppSettings;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the alarm tone and vibration, shows the alert activity and notification, and ends the
 * alarm on timeout or when a call starts.
 */
public class AlertService extends Service {
	static final boolean LOG_ENABLED = Logger.enabled;
	Clock currentClock;
	private static final long[] VIBRATE_PATTERN = { 500, 500 };

	
	/**
	 * Holds the value returned by DeviceUtils.adjustAlarmVolume. onDestroy hands it back to
	 * restoreAlarmVolume.
	 */
	private int savedVolume=-1;
	/**
	 * Stays 0 until playback has started, and onDestroy reports play time only when it is
	 * non-zero.
	 */
	private long playStartTime=0;
	private AppSettings settings;
	/**
	 * Delay in ms between crescendo steps. playMedia sets it so the steps span about 10 seconds.
	 */
	int volumeStepDelay = 1000;
	
	AudioManager audioManager=null;
	/**
	 * Handler for posting message of timeout
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// raise the alarm volume by one step
			case 8193:

				// msg.obj is the clock volume as a percentage. The target level is recomputed on
				// each message, and the next step is scheduled only while the stream is still
				// below it.
				if (LOG_ENABLED) {
					Logger.info("**** clock volume add  ****");
				}
				if(mediaPlayer!=null){
					
					int volume=(Integer) msg.obj;
					
					// For example, a stream maximum of 7 at 50% gives ceil(3.5) = 4.
					int targetVolume= Double.valueOf(Math.ceil(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
							* volume / 100.0)).intValue();
					
					//step add has not ddding to volumn
					if(audioManager.getStreamVolume(AudioManager.STREAM_ALARM)<targetVolume){
						audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
					}
					
					if(audioManager.getStreamVolume(AudioManager.STREAM_ALARM)<targetVolume){
						handler.sendMessageDelayed(handler.obtainMessage(8193, volume), volumeStepDelay);
					}
				}
				break;
			// the alarm timed out
			case 4097:
				if (LOG_ENABLED) {
					Logger.info("**** clock time out  ****");
				}

				// Fired by the delay set in onStartCommand. If snoozing is off or its limit is
				// reached, the clock's snooze state is cleared (as a dismiss does), the alarm is
				// killed and the service stops. Otherwise only the snooze broadcast is sent here.
				Clock timeOutAlarm = (Clock) msg.obj;

				SnoozeHelper snoozeHelper = new SnoozeHelper(
						getApplicationContext());
				if (timeOutAlarm.getSnoozeMinutes() <= 0
						|| snoozeHelper.hasReachedSnoozeLimit(timeOutAlarm
								.getId())) {
				
					snoozeHelper.removeSnooze(timeOutAlarm.getId());
					Intent intent = new Intent("com.zenlanor.clock.killed");
					intent.putExtra("com.zenlanor.clock.extra.raw",
							ClockSerializer.serialize(timeOutAlarm));
					sendBroadcast(intent);

					stopSelf();

				} else {
					Intent intent = new Intent("com.zenlanor.clock.snooze");
					intent.putExtra("com.zenlanor.clock.extra.raw",
							ClockSerializer.serialize(timeOutAlarm));
					sendBroadcast(intent);
				}

				break;
			}
		}
	};

	/**
	 * Media player used to play alarm tone
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Vibrator used to vibrate the phone
	 */
	private Vibrator vibrator;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (LOG_ENABLED) {
				Logger.debug("AlarmDbHelper", ("state:" + state));
			}

			// Any non-idle call state, ringing or off-hook, kills the current alarm and stops the
			// service.
			if (state != TelephonyManager.CALL_STATE_IDLE
					&& currentClock != null) {

				Intent intent = new Intent("com.zenlanor.clock.killed");
				intent.putExtra("com.zenlanor.clock.extra.raw",
						ClockSerializer.serialize(currentClock));
				sendBroadcast(intent);

				stopSelf();
			}
		}
	};

	private TelephonyManager telephonyManager;

	@Override
	public void onCreate() {

		

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		this.settings = new AppSettings(
				getApplicationContext());
		
		
		// listen the incoming call
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state listening starts here and is removed with LISTEN_NONE in onDestroy.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		

		// Paired with releaseAlertLock in onDestroy.
		WakeLocks.acquireAlertLock(this);
		
		audioManager=(AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.zenlanor.clock.volume");
	}

	/**
	 * {@link android.app.Service#onBind(Intent)}
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new AlertServiceBinder(this);
	}

	/**
	 * Called when the service is started.
	 * 
	 * @param intent
	 * @param flags
	 * @param startId
	 * @return int
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// A sticky restart delivers a null intent. With no alarm to show, the service stops.
		if (intent == null) {
			stopSelf();

			return START_NOT_STICKY;
		}

		Clock clock = null;

		byte[] clockAsBytes = intent
				.getByteArrayExtra("com.zenlanor.clock.extra.raw");

		if (clockAsBytes != null) {
			clock = ClockSerializer.deserialize(clockAsBytes);
		}

		if (clock == null) {
			Logger.info("ClockService failed to parse the alarm from the intent");
			stopSelf();
			return START_NOT_STICKY;
		}

		// A new alarm replaces the one ringing: its sound, volume change and steps, vibration and
		// pending timeout are cleared before currentClock changes.
		stopMediaPlayer();
		DeviceUtils.restoreAlarmVolume(this, savedVolume);
		savedVolume = -1;
		vibrator.cancel();
		removeTimeoutMessage();
		handler.removeMessages(8193);

		currentClock = clock;

		// During a call, no tone is played, but the activity, the notification and the timeout
		// still go ahead.
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			playMedia(clock);
		}

		// show the clock alert
		final SnoozeHelper snoozeHelper = new SnoozeHelper(
				getApplicationContext());
		// 60 000 ms when a snooze is still allowed, otherwise 180 000 ms.
		final int killdelay = clock.getSnoozeMinutes() > 0
				&& !snoozeHelper.hasReachedSnoozeLimit(clock.getId()) ? 60000
				: 180000;
		handler.sendMessageDelayed(
				handler.obtainMessage(4097, clock),
				killdelay);

		final Intent startActivityIntent = new Intent(
				getApplicationContext(), AlertClockActivity.class);
		startActivityIntent.putExtra("com.zenlanor.clock.extra.raw",
				ClockSerializer.serialize(clock));
		startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		
		startActivity(startActivityIntent);
		if (LOG_ENABLED) {
			Logger.debug("AlarmDbHelper", "startAlertActivity");
		}

		// on status bar
		final NotificationHelper helper = new NotificationHelper();
		helper.showAlert(clock, getApplicationContext());
		
		
		//update widget
		Intent alarmChangedIntent = new Intent(
				"com.zenlanor.clock.WIDGET_CLOCK_UPDATE");

		alarmChangedIntent
				.putExtra(
						"com.zenlanor.clock.extra.raw",
						clock != null ? ClockSerializer
								.serialize(clock) : null);
		// Type 2 switches the widget to its alert label and buttons.
		alarmChangedIntent.putExtra("update_type", 2);
		sendBroadcast(alarmChangedIntent);
		
		
		final String FLURRY_ID="YOUR_FLURRY_API_KEY";
		FlurryAgent.onStartSession(this.getApplicationContext(), FLURRY_ID);
		FlurryAgent.setContinueSessionMillis(4*60*1000);//four min do one session
		return START_STICKY;
	}

	/**
	 * Called when the service is shut down.
	 */
	@Override
	public void onDestroy() {
		stopMediaPlayer();
		DeviceUtils.restoreAlarmVolume(this, savedVolume);
		
		vibrator.cancel();
		removeTimeoutMessage();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		WakeLocks.releaseAlertLock();
		
		//record the flurry alert time event.
		if(playStartTime!=0){
			// Play time falls into 20-second buckets. The extra 800 ms in the last bound lets a
			// run ended near the 180 000 ms timeout still count as 160-180.
			long playingTime=System.currentTimeMillis()-playStartTime;
			String time;
			Map<String, String> params = new HashMap<String, String>();
			if(playingTime <=20*1000)
				time="<20";
			else if (playingTime <=40*1000)
				time="20-40";
			else if (playingTime <=60*1000)
				time="40-60";
			else if (playingTime <=80*1000)
				time="60-80";
			else if (playingTime <=100*1000)
				time="80-100";
			else if (playingTime <=120*1000)
				time="100-120";
			else if (playingTime <=140*1000)
				time="120-140";
			else if (playingTime <=160*1000)
				time="140-160";
			else if (playingTime <=180*1000+800)
				time="160-180";
			else
				time=">180";
			
			params.put("media_play_time", time);
			
			FlurryAgent.logEvent("media_play", params);
			
			Logger.debug("Flurry","playingTime:"+playingTime+",media_play_time:"+time);
		}
		
		FlurryAgent.onEndSession(this.getApplicationContext());
		super.onDestroy();
		if (LOG_ENABLED) {
			Logger.info(" end onDestroy  ****");
		}
	}

	/**
	 * Stops the media player if it is playing, and releases it.
	 */
	private void stopMediaPlayer() {
		if (LOG_ENABLED) {
			Logger.info("ClockService.stopMediaPlay()");
		}

		// A player that is not playing is only released.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void removeTimeoutMessage() {
		handler.removeMessages(4097);
	}
	
	private void playMedia(final Clock clock) {
		if (LOG_ENABLED) {
			Logger.info("ClockService.playMedia:"+clock.toString());
		}

		String alert=clock.getAlert();
		
		Uri alertUri;
		if(TextUtils.isEmpty(alert)){
			//use default alert
			alertUri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}else{
			alertUri=Uri.parse(alert);
		}
		if (LOG_ENABLED) {
			Logger.info("use the alertUri:"+alertUri.toString());
		}
		
	

		try {
			mediaPlayer = new MediaPlayer();
			// Returning true marks the error as handled. The field is cleared so later cleanup
			// does not touch the released player.
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							Logger.debug("Error occurred while playing audio.");

							mp.stop();
							mp.release();
							mediaPlayer = null;
							return true;
						}
					});

			mediaPlayer.setDataSource(this, alertUri);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

			mediaPlayer.setLooping(true);

			mediaPlayer.prepare();
			
			
			//set the volumn
			if(clock.isCrescendo()){
				// A crescendo with volume 0 starts at that level with no steps. Otherwise playback
				// starts low, and the 8193 messages raise it.
				if(clock.getVolume()==0){
					savedVolume = DeviceUtils.adjustAlarmVolume(this,0);
					mediaPlayer.start();
				}else{
					savedVolume = DeviceUtils.adjustAlarmVolume(this,1);
					mediaPlayer.start();
					
					//set the add volumn event
					//user max volumn to caculate the step
					int targetVolume= Double.valueOf(Math.ceil(audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
							* clock.getVolume() / 100.0)).intValue();
					// The first step counts as already reached. With a target of 4, that leaves 3
					// steps, each ceil(10000 / 3) = 3334 ms apart.
					if(targetVolume>1){
						//reaming step 
						int remainingSteps=targetVolume-1;
						
						double duration=Math.ceil(10000.0/remainingSteps);
						
						//spread the steps over 10 seconds
						volumeStepDelay=(Double.valueOf(duration)).intValue();
						handler.sendMessageDelayed(handler
								.obtainMessage(8193,clock.getVolume()),
								volumeStepDelay);
					}
							
				}		
			}else{
				savedVolume = DeviceUtils.adjustAlarmVolume(this,clock.getVolume());
				mediaPlayer.start();
			}
			
			playStartTime=System.currentTimeMillis();
		} catch (Exception ex1) {
			Logger.info("AlarmDbHelper", ex1.getLocalizedMessage());
			// Fallback order: the clock's own alert, then the default alarm tone, then the bundled
			// raw ringtone. reset drops the stream type and looping, so both are set again for each.
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(this,
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				savedVolume = DeviceUtils.adjustAlarmVolume(this,clock.getVolume());
				mediaPlayer.start();
				playStartTime=System.currentTimeMillis();
			} catch (Exception ex) {
				Logger.error(ex);

				try {
					Logger.info("Using the fallback ringtone");

					Resources resources = getResources();
					// A failed source leaves the player in the error state; reset returns it to idle.
					mediaPlayer.reset();
					AssetFileDescriptor afd = resources
							.openRawResourceFd(R.raw.fallbackring);
					if (afd != null) {
						mediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
						afd.close();
					}
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					mediaPlayer.setLooping(true);
					mediaPlayer.prepare();

					savedVolume = DeviceUtils.adjustAlarmVolume(this,clock.getVolume());
					mediaPlayer.start();
					playStartTime=System.currentTimeMillis();
				} catch (Exception ex2) {
					Logger.error(ex2);
				}
			}
		}

		
		if (clock.isVibrate()) {
			// The pattern waits 500 ms and vibrates 500 ms, and repeat index 0 loops it until
			// cancel().
			vibrator.vibrate(VIBRATE_PATTERN, 0);
		} else {
			vibrator.cancel();
		}
	}

}
