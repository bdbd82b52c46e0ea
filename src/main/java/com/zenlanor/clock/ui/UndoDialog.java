/*
 * Bottom-anchored dialog with a message and an undo button, nearly as wide as the screen. Clicking
 * the undo button calls the manager's listener when one is set, and the dialog closes after any
 * click it handles.
 */
package com.zenlanor.clock.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanor.clock.R;

final class UndoDialog extends Dialog implements View.OnClickListener {

    final ReminderUndoManager manager;
    private Button undoButton;
    TextView messageView;

    public UndoDialog(final ReminderUndoManager manager, Context context) {
        super(context, R.style.CommonDialog);
        this.manager = manager;
        setContentView(R.layout.customswipe_undodialog_view);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.dialog_inout_anim);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Screen width minus 10 dp on each side, e.g. 1080 px at density 3: 10 dp is (int) 30.5 =
        // 30, so the width is 1080 - 60 = 1020.
        params.width = (context.getResources().getDisplayMetrics().widthPixels - 2 * (int)(0.5F + context.getResources().getDisplayMetrics().density * 10.0F));
        getWindow().setAttributes(params);
        messageView = (TextView) findViewById(R.id.undo_dialog_message);
        this.undoButton = ((Button) findViewById(R.id.undo_dialog_btn));
        this.undoButton.setOnClickListener(this);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void onClick(View view) {
    	switch (view.getId()) {
            case R.id.undo_dialog_btn:
                // A missing listener still lets the click close the dialog.
                if (manager.listener != null) {
                    this.manager.listener.onTrigger();
                }
                break;

        }
        dismiss();
    }
}
