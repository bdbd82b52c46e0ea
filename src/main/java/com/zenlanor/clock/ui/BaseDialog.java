package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlanor.clock.R;

/**
 * Base of the upgrade dialogs: a MaterialDialogBuilder with one of two content views (progress or
 * upgrade offer) and a ChangeListener that the buttons report to.
 */
public class BaseDialog extends MaterialDialogBuilder {
	public ChangeListener listener;

	View progressView;
	TextView progressTitle;
	TextView progressContent;
	ImageView loadingIcon;
	ProgressBar progressBar;

	View upgradeView;
	TextView upgradeTitle;
	TextView versionText;
	TextView sizeText;
	TextView descriptionText;
	View checkBoxPanel;
	CheckBox checkBox;
	TextView checkBoxLabel;

	public BaseDialog(Context context) {
		super(context);
	}

	final void initProgressView(Context context) {
		progressView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_progress, null);
		progressTitle = (TextView) progressView.findViewById(R.id.progress_title);
		progressContent = (TextView) progressView.findViewById(R.id.progress_content);
		loadingIcon = (ImageView) progressView.findViewById(R.id.progress_loading_icon);
		progressBar = (ProgressBar) progressView.findViewById(R.id.progress_bar);
	}

	final void initUpgradeView(Context context) {
		upgradeView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_enable, null);
		upgradeTitle = (TextView) upgradeView.findViewById(R.id.upgrade_title);
		versionText = (TextView) upgradeView.findViewById(R.id.upgrade_version);
		sizeText = (TextView) upgradeView.findViewById(R.id.upgrade_size);
		descriptionText = (TextView) upgradeView.findViewById(R.id.upgrade_description);
		checkBoxPanel = upgradeView.findViewById(R.id.upgrade_checkbox_panel);
		checkBox = (CheckBox) upgradeView.findViewById(R.id.upgrade_checkbox);
		checkBoxLabel = (TextView) upgradeView.findViewById(R.id.upgrade_checkbox_label);
	}

	final void setView(View view) {
		setCustomView(view);
	}

	/**
	 * Applies on showDialog. false: neither a touch outside nor the back key closes the dialog by
	 * itself; back still runs the negative button's action (MaterialDialogBuilder.onKey).
	 */
	public final void setDialogCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	public void showDialog() {
		show();
		dialog.setCancelable(cancelable);
	}

	public final void dismissDialog() {
		dismiss();
	}
}
