/*
 * Closes the given undo dialog when run; showUndo posts it with a delay.
 */
package com.zenlanor.clock.ui;

final class UndoDismissTask implements Runnable {
    final UndoDialog dialog;

    UndoDismissTask(UndoDialog dialog) {
        this.dialog=dialog;
    }

    @Override
    public final void run() {
        this.dialog.dismiss();
    }
}
