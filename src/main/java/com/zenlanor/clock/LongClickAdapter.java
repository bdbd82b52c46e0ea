/*
 * Backs the long-press menu dialog, with one row per entry of fragment.longClickItems. Each row is
 * inflated anew and labelled through a LongClickHolder. Tapping the first row deletes the clock
 * held by ReminderUndoManager, reloads the clock list with RefreshClockCountTask, offers undo and
 * closes the dialog.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenlanor.clock.ui.ReminderUndoManager;

public final class LongClickAdapter extends BaseAdapter {
    private Context context;
    private int layoutId;
    final HomeFragment fragment;

    public LongClickAdapter(final HomeFragment fragment,final Context context) {
        this.layoutId = R.layout.row_longclick;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return fragment.longClickItems.length;
    }

    @Override
    public final Object getItem(final int position) {
        // Rows are identified by position alone, and no item object is exposed.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        final View row = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        new LongClickHolder(this, row).nameView.setText(fragment.longClickItems[position]);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Only position 0 has an action; a tap on any other row does nothing and leaves
                // the dialog open.
                switch (position) {
                    case 0:
                        // With no clock held for undo, the tap only dismisses the dialog.
                        if (ReminderUndoManager.getClock() != null) {
                            fragment.clockHelper.deleteClock(ReminderUndoManager.getClock().getId());
                            new RefreshClockCountTask(fragment).execute();
                            // The clock adapter is made the undo listener before the undo prompt
                            // is shown.
                            ReminderUndoManager.getInstance(fragment.getActivity()).setListener(fragment.clockAdapter);
                            ReminderUndoManager.getInstance(fragment.getActivity()).setDeletedText();
                            ReminderUndoManager.getInstance(fragment.getActivity()).showUndo();
                        }
                        fragment.longClickDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        return row;
    }
}
