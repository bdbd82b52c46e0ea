/*
 * Shows and changes the ring volume, vibrate and crescendo settings, starting from the clock
 * passed in the launching intent. Releasing the volume bar broadcasts and stores the percentage,
 * scales it onto the alarm stream and previews the ringtone most recently received from
 * RingSettingNotifier, falling back to the default alarm sound. Each switch broadcasts and stores
 * its state in the same way. onStop stops the preview and restores the alarm volume captured in
 * onCreateView.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.FileUtils;
import com.zenlanor.clock.time.MediaUtils;
import com.zenlanor.clock.ui.SwitchButton;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Volume, vibrate and crescendo settings for a clock (type other than 1) or an event (type 1).
 * Each change is broadcast and stored under a key ending in 4098 for events or 4097 otherwise. The
 * ringtone to preview arrives through RingSettingNotifier.
 */
public class RingSettingFragment extends Fragment implements View.OnClickListener, Observer {

    private static final boolean logEnabled = Logger.DEBUG;

    private Clock clock;
    /**
     * Percentage from 0 to 100 shown on the volume bar; it stays 0 when no clock was passed.
     */
    private int volume;

    private boolean vibrate = false;
    private boolean crescendo = false; // 渐强铃声

    int type; // "type" from intent

    MediaPlayer player;
    /**
     * Last ringtone URI received from RingSettingNotifier. While it is null, the preview uses the
     * default alarm URI.
     */
    String ringtoneUri;

    SwitchButton vibrateSwitch;
    SwitchButton crescendoSwitch;

    SeekBar volumeBar = null;

    AppSettings settings;

    private int originalVolume = -1;

    public RingSettingFragment() {
        // Registering in the constructor lets the URI published by MusiclistFragment's
        // onCreateView arrive before this tab's view exists.
        RingSettingNotifier.getInstance().addObserver(this);
    }


    /**
     * Plays the given ringtone in a loop on the alarm stream.
     */
    void playRingtone(String path) throws IOException {
        if (path != null) {
            String encodedPath = null;
            if (!MediaUtils.isBuiltinRingtone(FileUtils.getFileName(path)) && MediaUtils.ringtoneTitles.get(path) == null && !path.startsWith("content://media")) {
                encodedPath = Uri.encode(path);
            }
            Uri uri = Uri.parse(encodedPath != null ? encodedPath : path);

            player = new MediaPlayer();
            // On an error the player is released and the field is cleared, so stopPlayback skips
            // it.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("Error occurred while playing audio.");
                    mp.stop();
                    mp.release();
                    player = null;
                    return true;
                }
            });
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(ClockApplication.getAppContext(), uri);
            player.setLooping(true);
            player.prepare();
            player.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ringsetting, null);
        clock = getActivity().getIntent().getParcelableExtra("clock_flag");
        this.type = getActivity().getIntent().getIntExtra("type", 0);
        if (clock != null) {
            vibrate = clock.isVibrate();
            volume = clock.getVolume();
            crescendo = clock.isCrescendo();
        }

        volumeBar = ((SeekBar) rootView.findViewById(R.id.seekbar_alarm_volume));
        // The bar works in percent; the stream volume is derived from it only when the user lets
        // go.
        volumeBar.setMax(100);
        volumeBar.setProgress(volume);
        // setProgress runs before the listener is attached, and the listener acts only on touch
        // start and stop, so loading the clock's value sends nothing.
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                try {

                    final int progress = volumeBar.getProgress();
                    Intent intent;
                    if (type == 1) {
                        intent = new Intent("com.zenlanor.action.EVENT_RINGTONE").putExtra("volume", progress);
                    } else {
                        intent = new Intent("com.zenlanor.action.CLOCK_RINGTONE").putExtra("volume", progress);
                    }
                    getActivity().sendBroadcast(intent);
                    // The key suffix is 4098 when type is 1 and 4097 otherwise, giving
                    // ring_volume_4097 for a clock; the switches below use the same suffix.
                    int ringtoneType = type == 1 ? 4098 : 4097;
                    String key = "ring_volume_" + ringtoneType;
                    settings.setIntPref(key, progress);

                    float maxVolume = ((AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    // Maps the percentage onto the stream's steps, truncating, but any nonzero
                    // percentage gives at least 1. With a maximum of 7, 50 gives 3.5 and so 3, 10
                    // gives 0.7 and so 1, and 0 stays 0.
                    float volf = (seekBar.getProgress() / 100f) * maxVolume;
                    int audioVol = (volf >= 1) ? (int) volf : ((volf > 0 && volf < 1) ? 1 : 0);
                    setMusicVolume(audioVol);

                    // A missing or unplayable URI is replaced by the default alarm URI, and the
                    // replacement is kept for later previews.
                    if (ringtoneUri == null) {
                        ringtoneUri = MediaUtils.getDefaultAlarmUri(getActivity()).toString();
                    } else {
                        if (!MediaUtils.isPlayable(ringtoneUri)) {
                            ringtoneUri = MediaUtils.getDefaultAlarmUri(getActivity()).toString();
                        }
                    }
                    playRingtone(ringtoneUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
                // Stopping on touch start means releasing the bar starts one fresh preview instead
                // of a second player.
                stopPlayback();
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            }
        });

        // 震动
        vibrateSwitch = ((SwitchButton) rootView.findViewById(R.id.ringsetting_vibrate));
        // The initial state is set before the listener is attached, so it is neither broadcast nor
        // stored.
        vibrateSwitch.setChecked(vibrate);
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                vibrateSwitch.setChecked(checked);
                // The broadcast action depends on type, and the intent carries only the changed
                // extra.
                ClockApplication.getAppContext().sendBroadcast((new Intent(type == 1 ? "com.zenlanor.action.EVENT_RINGTONE" : "com.zenlanor.action.CLOCK_RINGTONE")).putExtra("vibrate", checked));
                int ringtoneType = type == 1 ? 4098 : 4097;
                String key = "ring_vibrate_" + ringtoneType;
                settings.setBooleanPref(key, checked);
            }
        });
        // 渐强铃声 
        crescendoSwitch = ((SwitchButton) rootView.findViewById(R.id.ringsetting_crescendo));
        // As with vibrate, the state loaded from the clock is set before the listener exists.
        crescendoSwitch.setChecked(crescendo);
        crescendoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                crescendoSwitch.setChecked(checked);
                ClockApplication.getAppContext().sendBroadcast((new Intent(type == 1 ? "com.zenlanor.action.EVENT_RINGTONE" : "com.zenlanor.action.CLOCK_RINGTONE")).putExtra("crescendo", checked));
                int ringtoneType = type == 1 ? 4098 : 4097;
                String key = "ring_crescendo_" + ringtoneType;
                settings.setBooleanPref(key, checked);
            }
        });

        // Saved before any preview changes the stream, so that onStop can restore it.
        originalVolume = ((AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM);

        // The listeners above read settings only on user interaction, which can only come after
        // this assignment.
        settings = new AppSettings(getActivity().getApplicationContext());
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void update(Observable observable, Object data) {
        // null is the stop request sent on a page change. A string only records the URI, which
        // plays the next time the volume bar is released.
        if (data == null) {
            stopPlayback();
        } else {
            ringtoneUri = (String) data;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
        // Restores the volume that releasing the volume bar may have changed.
        setMusicVolume(originalVolume);
    }


    static void setMusicVolume(int volume) {
        AudioManager mgr = (AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamVolume(AudioManager.STREAM_ALARM, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Does nothing without a player; otherwise it stops the player if it is playing, releases it
     * and clears the field.
     */
    void stopPlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }


    @Override
    public void onDetach() {
        // Drops the registration made in the constructor by calling deleteObservers on the
        // notifier.
        RingSettingNotifier.getInstance().deleteObservers();
        super.onDetach();
    }
}
