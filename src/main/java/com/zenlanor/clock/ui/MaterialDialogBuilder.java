/*
 * Collects settings for a custom-styled dialog and shows it. The first show creates a
 * MaterialDialogImpl, which builds and shows the AlertDialog from these fields at that moment;
 * later calls only reshow that same dialog. So buttons, texts, backgrounds and the dismiss
 * listener must be set before the first show, while setCustomView and setCancelable also reach a
 * live dialog. The builder is also the dialog's key listener, turning the back key into the
 * negative action.
 */
package com.zenlanor.clock.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenlanor.clock.R;

public class MaterialDialogBuilder implements DialogInterface.OnKeyListener {
	Context context;
	boolean cancelable;
	private boolean shown = false;
	DialogInterface.OnDismissListener dismissListener;

	/**
	 * Stays null until the first show, and is checked to decide between building and reshowing.
	 */
	private MaterialDialogImpl mdi;
	/**
	 * Assigned by MaterialDialogImpl's constructor, so it is null before the first show.
	 */
	AlertDialog dialog;
	// Infos
	int titleRes;
	/**
	 * If both titleRes and title are set, title wins because MaterialDialogImpl applies it after
	 * the resource; message and messageRes behave the same way.
	 */
	CharSequence title;
	int messageRes;
	CharSequence message;
	int backgroundRes;
	Drawable background;
	/**
	 * Put into the layout's message_content_view container at build time, replacing its children.
	 */
	View contentView;
	/**
	 * Put into the layout's contentView container; setCustomView can also swap it on a live
	 * dialog.
	 */
	View customView;

	public MaterialDialogBuilder(final Context c) {
		context = c;
	}

	/**
	 * False before the first show, when no dialog exists yet.
	 */
	public final boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void show() {
		if (mdi == null) {
			mdi = new MaterialDialogImpl(this);
		} else {
			dialog.show();
		}
		shown = true;
	}

	public final void setCustomView(final View v) {
		customView = v;
		if (mdi != null) {
			mdi.setCustomContent(v);
		}
	}

	public final void dismiss() {
		dialog.dismiss();
		shown = false;
	}

	Button positiveButton;
	LinearLayout.LayoutParams negativeParams;
	Button negativeButton;
	private View.OnClickListener negativeListener;

	/**
	 * Rounds to the nearest pixel, e.g. density 1.5 and 37 dp give 55.5 + 0.5 = 56.
	 */
	public int dpToPx(final float dp) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public final void setPositiveButton(final String text, final View.OnClickListener onClick) {
		positiveButton = new Button(context);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		positiveButton.setLayoutParams(params);
		positiveButton.setBackgroundResource(R.drawable.button);
		// Set text style
		positiveButton.setTextColor(Color.argb(255, 35, 159, 242));
		positiveButton.setText(text);
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setTextSize(14);
		positiveButton
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		final LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are left, top, right, bottom; these params replace the margin-free ones set
		// above.
		marginParams.setMargins(dpToPx(2), dpToPx(0), dpToPx(12), dpToPx(6));
		positiveButton.setLayoutParams(marginParams);
		positiveButton.setMinHeight(dpToPx(37));
		positiveButton.setMinWidth(dpToPx(73));
		positiveButton.setOnClickListener(onClick);
	}

	/**
	 * Same button with a caller-chosen color and 16 sp text instead of the default color and 14
	 * sp.
	 */
	public final void setPositiveButtonStyled(final String text, final int color,
			final View.OnClickListener onClick) {
		setPositiveButton(text, onClick);
		positiveButton.setTextColor(color);
		positiveButton.setTextSize(16);
	}

	public final void setNegativeButton(final String text, final View.OnClickListener onClick) {
		negativeButton = new Button(context);
		// Kept in negativeParams so MaterialDialogImpl can reuse them when adding the negative
		// button. Without them the negative button is never added.
		negativeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		negativeButton.setLayoutParams(negativeParams);
		negativeButton.setBackgroundResource(R.drawable.button);
		// Set text style
		negativeButton.setText(text);
		negativeButton
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		negativeButton.setTextColor(Color.argb(222, 0, 0, 0));
		negativeButton.setTextSize(14);
		negativeButton.setGravity(Gravity.CENTER);
		negativeButton.setMinHeight(dpToPx(37));
		negativeButton.setMinWidth(dpToPx(73));
		negativeButton.setOnClickListener(onClick);
		negativeListener = onClick;
	}

	public final void setNegativeButtonStyled(final String text, final int color,
			final View.OnClickListener onClick) {
		setNegativeButton(text, onClick);
		negativeButton.setTextColor(color);
		negativeButton.setTextSize(16);
	}

	/**
	 * Only cancelling by touching outside is affected; mdi.builder is this same builder.
	 */
	public final void setCancelable(final boolean cancelable) {
		this.cancelable = cancelable;
		if (mdi != null) {
			mdi.builder.dialog.setCanceledOnTouchOutside(this.cancelable);
		}
	}

	public final void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode,
			final KeyEvent event) {
		// Back runs the negative action once, on key up, but returns false, so the dialog still
		// handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && negativeButton != null
				&& negativeListener != null && event.getAction() == KeyEvent.ACTION_UP) {
			negativeListener.onClick(negativeButton);
		}
		return false;
	}
}
