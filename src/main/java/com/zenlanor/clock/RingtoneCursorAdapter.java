/*
 * Lists alarm ringtones from two queries on the fragment, the external one first and then the
 * internal one, and marks the chosen row. The constructor reads both cursors once into titles and
 * fills fragment.uriByTitle, so the list stays fixed until a new adapter is built. getView then
 * compares each row with fragment.selectedItems and fragment.ringtoneUri.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenlanor.clock.log.Logger;

import java.util.ArrayList;
import java.util.List;

public final class RingtoneCursorAdapter extends BaseAdapter {
    public Cursor externalCursor;
    public Cursor internalCursor;
    private Context context;
    private int layoutId;
    final RinglistFragment fragment;
    private List<String> titles;
    public RingtoneManager ringtoneManager;

    public RingtoneCursorAdapter(final RinglistFragment fragment, final Context context) {
        this.layoutId = R.layout.row_ringlist;
        this.fragment = fragment;
        this.context = context;
        this.loadRingtones();
    }

    public final List<String> getTitles() {
        return this.titles;
    }

    /**
     * Each row gives its title in column 1 and its uri as column 2, a slash and column 0, so a row
     * with base B and id 5 gives B/5. A title found in both queries appears twice in titles, while
     * uriByTitle keeps only the later, internal uri.
     */
    private void loadRingtones() {
        this.titles = new ArrayList<String>();
        // The shared map is emptied first so that titles from an earlier load do not linger.
        fragment.uriByTitle.clear();
        this.ringtoneManager = new RingtoneManager(this.context);
        this.ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        this.externalCursor = fragment.queryExternal();
        this.internalCursor = fragment.queryInternal();
        if (this.externalCursor != null && this.externalCursor.moveToFirst()) {
            do {
                final String title = this.externalCursor.getString(1);
                this.titles.add(title);
                final String uri = this.externalCursor.getString(2) + "/" + this.externalCursor.getString(0);
                if (RinglistFragment.DEBUG) {
                    Logger.debug("RinglistFragment", "===external uri=== : " + uri);
                }
                fragment.uriByTitle.put(title, uri);
            } while (this.externalCursor.moveToNext());
            // Each cursor is closed once it has been read, and also when it has no rows.
            this.externalCursor.close();
        } else if (this.externalCursor != null) {
            this.externalCursor.close();
        }
        if (this.internalCursor != null && this.internalCursor.moveToFirst()) {
            do {
                final String title = this.internalCursor.getString(1);
                this.titles.add(title);
                final String uri = this.internalCursor.getString(2) + "/" + this.internalCursor.getString(0);
                if (RinglistFragment.DEBUG) {
                    Logger.debug("RinglistFragment", "===internal uri=== : " + uri);
                }
                fragment.uriByTitle.put(title, uri);
            } while (this.internalCursor.moveToNext());
            this.internalCursor.close();
        } else if (this.internalCursor != null) {
            this.internalCursor.close();
        }
    }

    @Override
    public final int getCount() {
        return this.titles.size();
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
        RingViewHolder ringViewHolder;
        // Views are reused through the tag, so the holder's view lookups run only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
            ringViewHolder = new RingViewHolder(this, convertView);
            convertView.setTag(ringViewHolder);
        }
        else {
            ringViewHolder = (RingViewHolder)convertView.getTag();
        }
        final String title = this.titles.get(position);
        ringViewHolder.nameText.setText(title);
        final ImageView checkImage = ringViewHolder.checkImage;
        int checked = 0;
        // A row is checked if its position is marked in selectedItems, or else if its title maps
        // to the same uri as fragment.ringtoneUri. Either test breaks out of the block with
        // checked set to 1.
        selection: {
            if (fragment.selectedItems.get(position)) {
                checked = 1;
                break selection;
            }
            else {
                // The map value is null-checked before equals is called on it.
                if (fragment.ringtoneUri != null && fragment.uriByTitle.get(title) != null && fragment.uriByTitle.get(title).equals(fragment.ringtoneUri)) {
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
        // The background is set on every call so that a recycled row never keeps the previous
        // row's mark.
        checkImage.setBackgroundResource(drawable);
        return convertView;
    }
}
