/*
 * Handles a tap on a ringtone row: it starts or stops a looping preview on the alarm stream, marks
 * the row as the only selection and spreads the new URI to RingSettingNotifier, MusiclistNotifier,
 * a broadcast and the stored settings. It reads and writes the fragment's player, ringtoneUri and
 * selectedItems fields directly.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.time.FileUtils;
import com.zenlanor.clock.time.MediaUtils;

final class RinglistItemClickListener implements AdapterView.OnItemClickListener {

	final RinglistFragment fragment;
	
	RinglistItemClickListener(RinglistFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView<?> p, View v, int pos,
			long id) {
		try {
			// The row's title is the key into the fragment's title-to-URI map; a missing entry
			// gives a null URI, which plays nothing but is still stored as the selection.
			String title = fragment.adapter.getTitles().get(pos);
			String uri = fragment.uriByTitle.get(title);
			if (RinglistFragment.DEBUG) {
				Logger.debug("RinglistFragment", "===uri=== : " + uri);
			}
			
			AudioManager audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(
					Context.AUDIO_SERVICE);
			// A muted alarm stream would make the preview silent, so it is raised to a percentage
			// of the maximum; multiplying before dividing keeps integer division from truncating
			// the percentage to 0 (a max of 7 at 50 gives 7*50/100 = 3).
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0) {
				if (fragment.alarmType == 1) {
					audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
							* Clock.DEFAULT_CRESCENDO_VOLUME / 100;
					RinglistFragment.setVolume(volume);
				} else {
					audioManager = (AudioManager) ClockApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
					int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
							* Clock.DEFAULT_VOLUME / 100;
					RinglistFragment.setVolume(volume);
				}
			}
			// Tapping the row that is already playing stops it; any other tap replaces the current
			// preview.
			if (TextUtils.equals(uri, fragment.ringtoneUri)
					&& fragment.player != null && fragment.player.isPlaying()) {
				fragment.stopPlayer();
			} else {
				fragment.stopPlayer();
				if (uri != null) {
					String encoded = null;

					// Strings that are not built-in ringtones, not in the known title table and
					// not media content URIs are percent-encoded whole before parsing.
					if (!MediaUtils.isBuiltinRingtone(FileUtils
							.getFileName(uri))
							&& MediaUtils.ringtoneTitles.get(uri) == null
							&& !uri.startsWith("content://media")) {
						encoded = Uri.encode(uri);
					}

					final Uri playUri = Uri.parse(encoded != null ? encoded
							: uri);
					fragment.player = new MediaPlayer();
					fragment.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public final boolean onError(MediaPlayer p,
								int what, int extra) {
							// Returning true marks the error as handled; the player is released
							// and cleared so stopPlayer will not touch it again.
							Logger.print("Error occurred while playing audio.");
							p.stop();
							p.release();
							fragment.player = null;
							return true;
						}
					});
					// The stream type is set before prepare, as MediaPlayer requires, so the
					// preview plays on the alarm stream.
					fragment.player.setAudioStreamType(AudioManager.STREAM_ALARM);
					fragment.player.setDataSource(ClockApplication.getAppContext(), playUri);
					fragment.player.setLooping(true);
					// prepare blocks until the source is ready; it and setDataSource can throw,
					// which skips every step below through the catch.
					fragment.player.prepare();
					fragment.player.start();
				}
			}
			fragment.ringtoneUri = uri;

			fragment.selectedItems.clear();
			fragment.selectedItems.put(pos, true);
			fragment.adapter.notifyDataSetChanged();

			RingSettingNotifier.getInstance().notifyChanged(fragment.ringtoneUri);
			MusiclistNotifier.getInstance().notifyChanged(fragment.ringtoneUri);
			// Event ringtones (type 1) and clock ringtones use different actions, both carrying
			// the URI as the "uri" extra.
			Intent uriBroadcast = new Intent(
					fragment.alarmType == 1 ? "com.zenlanor.action.EVENT_RINGTONE"
							: "com.zenlanor.action.CLOCK_RINGTONE").putExtra("uri",
					fragment.ringtoneUri);

			fragment.getActivity().sendBroadcast(uriBroadcast);
			fragment.settings.setRingUri(fragment.ringtoneUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FlurryReporter.getInstance(fragment.getActivity().getApplicationContext());
	}

}
