package com.zenlanor.clock.ui;

import android.content.Context;

import com.zenlanor.clock.R;
import com.zenlanor.clock.clock.Clock;

/**
 * Process-wide singleton. The context and the clock are static, so every caller shares them.
 */
public final class ReminderUndoManager {
    private static Context context;
    private static ReminderUndoManager instance;
    private String deletedText;
    private static Clock clock;

    private ReminderUndoManager(Context paramContext) {
        context = paramContext;
    }

    public static synchronized ReminderUndoManager getInstance(Context paramContext) {
        if (instance == null) {
            instance = new ReminderUndoManager(paramContext);
        }
        // The context is replaced on every call, so the undo dialog opens with the most recently
        // passed context, not the first one.
        context = paramContext;
        return instance;
    }

    public final void showUndo() {
        final UndoDialog localUndoDialog = new UndoDialog(this, context);
        localUndoDialog.messageView.setText(this.deletedText);
        localUndoDialog.show();
        // The undo dialog closes itself after 30000 ms (30 s) unless the user has already
        // dismissed it.
        localUndoDialog.messageView.postDelayed(new UndoDismissTask(localUndoDialog), 30000L);
    }

    public final ReminderUndoManager setDeletedText() {
    	deletedText = context.getResources().getString(R.string.reminder_deleted);
        return this;
    }

    public static void setClock(Clock paramClock) {
        clock = paramClock;
    }

    public static Clock getClock() {
        return clock;
    }

    OnTriggerListener listener;
    public final void setListener(OnTriggerListener paramOnTriggerListener) {
        this.listener = paramOnTriggerListener;
    }
}
