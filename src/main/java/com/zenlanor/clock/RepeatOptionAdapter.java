/*
 * Feeds one of two option lists from SetEventFragment into a dialog: mode 1 shows repeat choices
 * and mode 2 shows reminder choices. A tap writes the choice back into the fragment's fields and
 * views and closes the dialog. The row's position, kept in its tag, picks the value to store.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class RepeatOptionAdapter extends BaseAdapter {

    final SetEventFragment fragment;
    private Context context = null;
    private int layoutResId = R.layout.row_repeat;
    /**
     * 1 selects repeatNames, 2 selects reminderNames; any other value shows an empty list.
     */
    private int mode = 0;

    public RepeatOptionAdapter(SetEventFragment fragment, Context context, int mode) {
        this.fragment = fragment;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public final int getCount() {
        // 0 when the matching name array is null or the mode is unknown.
        switch (this.mode) {
            case 1:
                if (this.fragment.repeatNames != null)
                    return this.fragment.repeatNames.length;
                else
                    return 0;
            case 2:
                if (this.fragment.reminderNames != null)
                    return this.fragment.reminderNames.length;
                else
                    return 0;
            default:
                return 0;
        }
    }

    @Override
    public final Object getItem(int position) {
        // No item object; callers work from positions.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View itemView, ViewGroup parent) {
        // A new row is inflated on every call, so the passed-in view is never reused.
        itemView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        RepeatViewHolder holder = new RepeatViewHolder(this, itemView);
        switch (this.mode) {
            case 1:
                String repeatName = this.fragment.repeatNames[position];
                holder.nameText.setText(repeatName);
                // The click handler reads the position back from this tag.
                itemView.setTag(Integer.valueOf(position));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        int tag = ((Integer) v.getTag()).intValue();
                        RepeatOptionAdapter.this.fragment.repeatText.setText(RepeatOptionAdapter.this.fragment.repeatNames[tag]);
                        RepeatOptionAdapter.this.fragment.repeatText.setTag(Integer.valueOf(tag));
                        RepeatOptionAdapter.this.fragment.dismissOptionDialog();
                        // Positions 0 to 3 give repeat codes 8193 to 8196. The weekday group shows
                        // only for position 1 (8194); other positions leave repeatType as it was.
                        switch (tag) {
                            case 0:
                                RepeatOptionAdapter.this.fragment.repeatType = 8193;
                                RepeatOptionAdapter.this.fragment.weekGroup.setVisibility(View.GONE);
                                RepeatOptionAdapter.this.fragment.setRepeatTypeVisibility(R.string.repeat_type_once);
                                break;
                            case 1:
                                RepeatOptionAdapter.this.fragment.repeatType = 8194;
                                RepeatOptionAdapter.this.fragment.weekGroup.setVisibility(View.VISIBLE);
                                RepeatOptionAdapter.this.fragment.setRepeatTypeVisibility(R.string.repeat_type_every_week);
                                break;
                            case 2:
                                RepeatOptionAdapter.this.fragment.repeatType = 8195;
                                RepeatOptionAdapter.this.fragment.weekGroup.setVisibility(View.GONE);
                                RepeatOptionAdapter.this.fragment.setRepeatTypeVisibility(R.string.repeat_type_every_month);
                                break;
                            case 3:
                                RepeatOptionAdapter.this.fragment.repeatType = 8196;
                                RepeatOptionAdapter.this.fragment.weekGroup.setVisibility(View.GONE);
                                RepeatOptionAdapter.this.fragment.setRepeatTypeVisibility(R.string.repeat_type_every_year);
                                break;
                        }
                        // Runs after repeatType is set, so the date text reflects the new type.
                        RepeatOptionAdapter.this.fragment.updateDateText();
                        // The ring-time icon is hidden only for the weekly code 8194.
                        if (RepeatOptionAdapter.this.fragment.repeatType == 8194) {
                            RepeatOptionAdapter.this.fragment.ringtimeIcon.setVisibility(View.GONE);
                        } else {
                            RepeatOptionAdapter.this.fragment.ringtimeIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            case 2:
                String reminderName = this.fragment.reminderNames[position];
                holder.nameText.setText(reminderName);
                itemView.setTag(Integer.valueOf(position));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        int tag = ((Integer) v.getTag()).intValue();
                        RepeatOptionAdapter.this.fragment.reminderText.setText(RepeatOptionAdapter.this.fragment.reminderNames[tag]);
                        RepeatOptionAdapter.this.fragment.reminderText.setTag(Integer.valueOf(tag));
                        RepeatOptionAdapter.this.fragment.dismissOptionDialog();
                        // Positions 0 to 6 map to minutes before the event: 0, 5, 15, 30, 60, 1440
                        // (24 × 60, one day) and 10080 (7 × 1440, one week). Any other position
                        // leaves reminderMinutes unchanged.
                        switch (tag) {
                            case 0:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 0;
                                break;
                            case 1:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 5;
                                break;
                            case 2:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 15;
                                break;
                            case 3:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 30;
                                break;
                            case 4:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 60;
                                break;
                            case 5:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 1440;
                                break;
                            case 6:
                                RepeatOptionAdapter.this.fragment.reminderMinutes = 10080;
                                break;
                        }
                    }
                });
                break;
        }
        return itemView;
    }
}
