/*
 * Singleton that shows an undo dialog for a deleted reminder and lets a listener react to the undo
 * button. Each getInstance call replaces the stored context, so dialogs use the most recent one.
 * setDeletedText must run before showUndo to fill the message. It also keeps a static Clock for
 * other code to set and read.
 */
package com.zenlanor.clock.ui;

import android.content.Context;

import com.zenlanor.clock.R;
import com.zenlanor.clock.clock.Clock;

public final class ReminderUndoManager {
    private static Context context;
    private static ReminderUndoManager instance;
    private String deletedText;
    private static Clock clock;

    private ReminderUndoManager(Context context) {
        ReminderUndoManager.context = context;
    }

    public static synchronized ReminderUndoManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderUndoManager(context);
        }
        ReminderUndoManager.context = context;
        return instance;
    }

    public final void showUndo() {
        final UndoDialog dialog = new UndoDialog(this, context);
        dialog.messageView.setText(this.deletedText);
        dialog.show();
        // Dismisses the dialog after 30000 ms, that is 30 seconds.
        dialog.messageView.postDelayed(new UndoDismissTask(dialog), 30000L);
    }

    public final ReminderUndoManager setDeletedText() {
    	deletedText = context.getResources().getString(R.string.reminder_deleted);
        return this;
    }

    public static void setClock(Clock clock) {
        ReminderUndoManager.clock = clock;
    }

    public static Clock getClock() {
        return clock;
    }

    OnTriggerListener listener;
    public final void setListener(OnTriggerListener listener) {
        this.listener = listener;
    }
}
