/*
 * Builds the dialog for a MaterialDialogBuilder as soon as it is constructed, writing the
 * AlertDialog back into the builder. It shows the AlertDialog first and only then sets the
 * window's content to the inflated layout, so the layout replaces the content the AlertDialog
 * installs on its first show. Views are then filled from the builder's fields once;
 * setCustomContent is the only later update path.
 */
package com.zenlanor.clock.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.clock.R;

final class MaterialDialogImpl {
	final MaterialDialogBuilder builder;

	MaterialDialogImpl(final MaterialDialogBuilder builder) {
		this.builder = builder;
		builder.dialog = new AlertDialog.Builder(builder.context).create();
		builder.dialog.show();
		builder.dialog.setOnKeyListener(builder);
		// Clearing these flags lets the window take focus and show the soft keyboard for text
		// fields in the content.
		builder.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		builder.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		window = builder.dialog.getWindow();
		final View view = LayoutInflater.from(builder.context).inflate(R.layout.layout_materialdialog, null);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		window.setContentView(view);
		// The transparent window background leaves the layout's own background to define the
		// dialog's look.
		window.setBackgroundDrawable(builder.context.getResources().getDrawable(R.color.transparent));

		new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_PHONE, 
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, 
				PixelFormat.TRANSLUCENT);
		titleView = (TextView) window.findViewById(R.id.title);
		messageView = (TextView) window.findViewById(R.id.message);
		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
		// A custom view replaces whatever the layout holds in its contentView container.
		if (builder.customView != null) {
			final LinearLayout contentView = (LinearLayout) window
					.findViewById(R.id.contentView);
			contentView.removeAllViews();
			contentView.addView(builder.customView);
		}
		if (builder.titleRes != 0) {
			titleView.setText(builder.titleRes);
		}
		if (builder.title != null) {
			titleView.setText(builder.title);
		}
		if (builder.messageRes != 0) {
			messageView.setText(builder.messageRes);
		}
		if (builder.message != null) {
			messageView.setText(builder.message);
		}
		// Positive is added first; when it exists, negative goes to index 1 after it with a 12 dp
		// left margin, otherwise negative is added alone with the margin-free params from
		// setNegativeButton.
		if (builder.positiveButton != null) {
			buttonLayout.addView(builder.positiveButton);
		}
		if (builder.negativeParams != null && builder.negativeButton != null) {
			if (buttonLayout.getChildCount() > 0) {
				builder.negativeParams.setMargins(builder.dpToPx(12),
						builder.dpToPx(0), 0, builder.dpToPx(6));
				builder.negativeButton.setLayoutParams(builder.negativeParams);
				buttonLayout.addView(builder.negativeButton, 1);
			} else {
				builder.negativeButton.setLayoutParams(builder.negativeParams);
				buttonLayout.addView(builder.negativeButton);
			}
		}
		if (builder.backgroundRes != 0) {
			final LinearLayout materialBackground = (LinearLayout) window
					.findViewById(R.id.material_background);
			materialBackground.setBackgroundResource(builder.backgroundRes);
		}
		// A background drawable, applied after backgroundRes, wins when both are set.
		if (builder.background != null) {
			final LinearLayout materialBackground = (LinearLayout) window
					.findViewById(R.id.material_background);
			materialBackground.setBackground(builder.background);
		}
		final View customContent = builder.contentView;
		if (customContent != null) {
			customContent.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final LinearLayout materialContent = (LinearLayout) window
					.findViewById(R.id.message_content_view);
			// Skipped when the inflated layout has no such view.
			if (materialContent != null) {
				materialContent.removeAllViews();
				materialContent.addView(customContent);
			}
		}
		builder.dialog.setCanceledOnTouchOutside(builder.cancelable);
		if (builder.dismissListener != null) {
			builder.dialog.setOnDismissListener(builder.dismissListener);
		}
	}

	/**
	 * Assigned in the constructor; setCustomContent relies on it, so it works only after
	 * construction.
	 */
	Window window;
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonLayout;

	/**
	 * Replaces the children of the contentView container with customContent sized to full width.
	 * The focus listener runs on both gaining and losing focus, and each time it sets the soft
	 * input mode to always visible and toggles the keyboard.
	 */
	public final void setCustomContent(final View customContent) {
		final LinearLayout contentView = (LinearLayout) window.findViewById(R.id.contentView);
		contentView.removeAllViews();
		customContent.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		customContent.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			public void onFocusChange(final View v, final boolean hasFocus) {
				System.out.println("-->" + hasFocus);
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				final InputMethodManager inputMgr = (InputMethodManager) builder.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
		contentView.addView(customContent);

		if (customContent instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) customContent;
			// Only direct children are scanned; each EditText found requests focus in turn, so
			// focus ends on the last one that accepts it.
			for (int i = 0; i < vg.getChildCount(); i++) {
				final View view = vg.getChildAt(i);
				if (view instanceof EditText) {
					final EditText edit = (EditText) vg.getChildAt(i);
					edit.setFocusable(true);
					edit.requestFocus();
					edit.setFocusableInTouchMode(true);
				}
			}
		}
	}
}
