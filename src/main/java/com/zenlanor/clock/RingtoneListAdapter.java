/*
 * Builds the music list shown by MusiclistFragment from the built-in sample songs followed by
 * device audio files, and marks the selected row. loadRingtones runs once from the constructor,
 * fills ringtoneTitles and the fragment's songInfos map, and copies the titles into
 * fragment.songTitles. getView then checks each title against fragment.selectedSongs and
 * fragment.clockRingtone.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlanor.clock.time.FileEntry;
import com.zenlanor.clock.time.FileUtils;
import com.zenlanor.clock.time.MediaUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RingtoneListAdapter extends BaseAdapter {
    public List<String> ringtoneTitles;
    private Context context;
    public Cursor cursor;
    final MusiclistFragment fragment;
    private int layoutId;
    public RingtoneManager ringtoneManager;

    public RingtoneListAdapter(final MusiclistFragment fragment,final Context context) {
        this.layoutId = R.layout.row_ringlist;
        this.fragment = fragment;
        this.context = context;
        this.loadRingtones();
    }

    /**
     * Linear scan with TextUtils.equals, so a null title matches a null entry, and the cost grows
     * with the length of the list.
     */
    private boolean containsRingtone(final String title) {
        final Iterator<String> iterator = this.ringtoneTitles.iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (TextUtils.equals(title, iterator.next())) {
                    return true;
                }
                continue;
            }
            else {
                return false;
            }
        }
    }

    private void loadRingtones() {
        this.ringtoneTitles = new ArrayList<String>();
        ringtoneManager = new RingtoneManager(this.context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        cursor = MusiclistFragment.queryAudioCursor();
        if (fragment.songInfos != null) {
            fragment.songInfos.clear();
        }
        // Sample songs are keyed by getMidiFileName of their resource name, the same form that
        // getView derives for built-in ringtones.
        for (final String song : MusiclistFragment.sampleSongs) {
            final FileEntry resourceInfo = MusiclistFragment.createResourceInfo(song);
            fragment.songInfos.put(MediaUtils.getMidiFileName(resourceInfo.name), resourceInfo);
            ringtoneTitles.add(MediaUtils.getMidiFileName(resourceInfo.name));
        }
        // A cursor row is kept only when its name contains .mp3 or .aac anywhere and is not
        // already listed. A device file named like a sample song, or a repeated name, is therefore
        // dropped.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final FileEntry entry = MusiclistFragment.createFileEntry(this.cursor);
                if (entry != null && !this.containsRingtone(entry.name) && (entry.name.contains(".mp3") || entry.name.contains(".aac"))) {
                    fragment.songInfos.put(entry.name, entry);
                    this.ringtoneTitles.add(entry.name);
                }
            } while (this.cursor.moveToNext());
        }
        // songTitles is refilled in place rather than replaced, so anything holding that list sees
        // the new titles.
        fragment.songTitles.clear();
        fragment.songTitles.addAll(this.ringtoneTitles);
    }

    @Override
    public final int getCount() {
        return this.ringtoneTitles.size();
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        RingtoneHolder ringtoneHolder;
        // The holder is created only for a newly inflated row and is fetched from the tag when a
        // row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
            ringtoneHolder = new RingtoneHolder(this, convertView);
            convertView.setTag(ringtoneHolder);
        }
        else {
            ringtoneHolder = (RingtoneHolder)convertView.getTag();
        }
        final String title = this.ringtoneTitles.get(position);
        ringtoneHolder.nameView.setText(title);
        final ImageView selectView = ringtoneHolder.selectView;
        int checked = 0;
        selection: {
            // The null check guards the unboxing of the map's Boolean for titles that were never
            // tapped.
            if (fragment.selectedSongs.get(this.ringtoneTitles.get(position)) != null && fragment.selectedSongs.get(this.ringtoneTitles.get(position))) {
                checked = 1;
                break selection;
            }
            else {
                // Otherwise the row is checked when the file name of clockRingtone equals this
                // row's title. A built-in ringtone's file name is first turned into its sample
                // title.
                String midiFileName = FileUtils.getFileName(fragment.clockRingtone);
                if (MediaUtils.isBuiltinRingtone(midiFileName)) {
                    midiFileName = MediaUtils.getMidiFileName(midiFileName);
                }
                if (fragment.clockRingtone != null && midiFileName.equals(this.ringtoneTitles.get(position))) {
                    checked = 1;
                    break selection;
                }
            }
            checked = 0;
        }
        int drawable;
        if (checked != 0) {
            drawable = R.drawable.ringingtone_ic_choose;
        }
        else {
            drawable = R.color.transparent;
        }
        // The background is set on every call so that a recycled row never shows a stale mark.
        selectView.setBackgroundResource(drawable);
        return convertView;
    }
}
