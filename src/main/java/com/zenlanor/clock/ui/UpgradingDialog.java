/*
 * Builds an upgrade-progress dialog. The loading icon is hidden, the progress bar is filled
 * through setMaxProgress and setProgress, and the cancel button reports null to the listener if
 * one is set.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zenlanor.clock.R;

public final class UpgradingDialog extends BaseDialog {
	
	public UpgradingDialog(Context context) {
		super(context);
		initProgressView(context);
		loadingIcon.setVisibility(View.GONE);
		progressTitle.setText(R.string.Upgrading_dialog_title);
		progressContent.setText(R.string.Upgrading_dialog_content);
		setView(progressView);
		setNegativeButton(context.getResources().getString(R.string.Upgrading_dialog_cancel), new android.view.View.OnClickListener(){
			@Override
			public final void onClick(View view){
				if (listener!= null)
					listener.onChange(null);
			}
		});
		progressBar.setOnTouchListener(new View.OnTouchListener() {
			 public boolean onTouch(View v, MotionEvent event) { //屏蔽Touch事件，阻挡触摸事件向下传递 
		            return true;  
		          } 
		});
		
	}
	
	public final void setMaxProgress(int max){
		// ProgressBar clamps progress to its current max, which is 100 by default, so set the max
		// before sending larger progress values.
		progressBar.setMax(max);
	}
	
	public final void setProgress(int progress){
		progressBar.setProgress(progress);
	}

}
