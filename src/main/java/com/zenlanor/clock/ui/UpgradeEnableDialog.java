/*
 * Builds an upgrade-offer dialog that shows the version, a readable file size and a description,
 * with an optional checkbox. Cancel reports the checkbox state, and OK calls the listener's
 * onChange with no argument. Unless setShowCheckBox(true) is called before showDialog, the
 * checkbox panel is hidden when the dialog is shown.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.View;

import com.zenlanor.clock.R;

import java.text.DecimalFormat;

public final class UpgradeEnableDialog  extends BaseDialog{
		
	boolean showCheckBox;
	
	public UpgradeEnableDialog(Context context, String versionCode, long fileSize, String contentText) {
		super(context);
		showCheckBox = false;
		initUpgradeView(context);
		upgradeTitle.setText(R.string.Upgrad_Enable_title);
		setView(upgradeView);
		setNegativeButton(context.getResources().getString(R.string.Upgrad_Enable_Cancel), new android.view.View.OnClickListener(){
			@Override
			public final void onClick(View view){
				// The checkbox state is passed as a Boolean even when its panel is hidden.
				if (listener!= null)
					listener.onChange(Boolean.valueOf(checkBox.isChecked()));
			}
		});
		setPositiveButton(context.getResources().getString(R.string.Upgrad_Enable_OK), new android.view.View.OnClickListener(){
			@Override
			public final void onClick(View view){
				if (listener!= null)
					listener.onChange();
			}
		});
		versionText.setText((new StringBuilder(String.valueOf(context.getResources().getString(R.string.Upgrad_Enable_versiontag)))).append(context.getResources().getString(R.string.Upgrad_Enable_versionvalue)).append(":").append(versionCode).toString());
		DecimalFormat decimalformat = new DecimalFormat("#.##");
		String s;
		// Sizes of at least 838860.8 bytes (0.8 * 1048576) print in M, and sizes of at least 819.2
		// bytes (0.8 * 1024) print in K. For example, 900000 bytes gives 0.86M and 1000 bytes
		// gives 0.98K.
		if (fileSize >= 838860.8)
			s = (new StringBuilder(String.valueOf(decimalformat.format((double)fileSize / 0x100000L)))).append("M").toString();
		else
		if (fileSize >= 819.2)
			s = (new StringBuilder(String.valueOf(decimalformat.format((double)fileSize / 1024D)))).append("K").toString();
		else
		if (fileSize == 1L)
			s = (new StringBuilder(String.valueOf(decimalformat.format(fileSize)))).append("Byte").toString();
		else
			s = (new StringBuilder(String.valueOf(decimalformat.format(fileSize)))).append("Bytes").toString();
		sizeText.setText(s);
		descriptionText.setText(contentText);
		// Tapping the label toggles the box, so the label text works as part of the checkbox.
		checkBoxLabel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public final void onClick(View view) {
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		
	}
	
	public final void setShowCheckBox(boolean show){
		showCheckBox = show;
	}
	
	@Override
	public final void showDialog(){
		// The panel is hidden at show time and nothing here makes it visible again, so calling
		// setShowCheckBox(true) after a hidden showing does not bring it back.
		if (!showCheckBox)
			checkBoxPanel.setVisibility(View.GONE);
		super.showDialog();	
	}
	
}
