/*
 * Handles a tap in the music list. It plays or stops the tapped song, makes it the only selected
 * song, and publishes its path through both notifiers, a broadcast and the fragment's settings.
 * Any exception along the way is printed and the remaining steps are skipped.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zenlanor.clock.clock.Clock;
import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.log.Logger;

final class RingtoneItemClickListener implements AdapterView.OnItemClickListener {
    final MusiclistFragment fragment;

    RingtoneItemClickListener(final MusiclistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            final String title = fragment.adapter.ringtoneTitles.get(position);
            final String path = fragment.songInfos.get(title).path;
            if (MusiclistFragment.logEnabled) {
                Logger.debug("MusiclistFragment", "===uri=== : " + path);
            }
            // When the alarm stream is muted, the music volume is raised to a percentage of the
            // maximum alarm volume: the crescendo default for type 1 and the plain default
            // otherwise. With a maximum of 7 and 50 percent, 7 * 50 / 100 gives 3 by integer
            // division.
            if (MusiclistFragment.isAlarmMuted()) {
                if (fragment.type == 1) {
                    MusiclistFragment.setMusicVolume(MusiclistFragment.getMaxAlarmVolume() * Clock.DEFAULT_CRESCENDO_VOLUME / 100);
                }
                else {
                    MusiclistFragment.setMusicVolume(MusiclistFragment.getMaxAlarmVolume() * Clock.DEFAULT_VOLUME / 100);
                }
            }
            // clockRingtone still holds the previous path here, so tapping the row that is playing
            // stops it, while any other tap restarts playback with the new song.
            if (TextUtils.equals(path, fragment.clockRingtone) && fragment.player != null && fragment.player.isPlaying()) {
                fragment.stopPlayback();
            }
            else {
                fragment.stopPlayback();
                fragment.playRingtone(path);
            }
            fragment.clockRingtone = path;
            fragment.selectedSongs.clear();
            fragment.selectedSongs.put(title, true);
            fragment.adapter.notifyDataSetChanged();
            if (MusiclistFragment.logEnabled) {
                Logger.debug("MusiclistFragment", "===alert=== : " + fragment.clockRingtone);
            }
            RingSettingNotifier.getInstance().notifyChanged(fragment.clockRingtone);
            RingtoneNotifier.getInstance().notifyChange(fragment.clockRingtone);
            // Type 1 sends the event ringtone action and any other type sends the clock ringtone
            // action; both carry the path as uri.
            fragment.getActivity().sendBroadcast(new Intent((fragment.type == 1) ? "com.zenlanor.action.EVENT_RINGTONE" : "com.zenlanor.action.CLOCK_RINGTONE").putExtra("uri", fragment.clockRingtone));
            fragment.settings.setRingUri(fragment.clockRingtone);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        FlurryReporter.getInstance(fragment.getActivity().getApplicationContext());
    }
}
