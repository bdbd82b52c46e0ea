/*
 * Builds a progress-style dialog that hides the progress bar and shows a spinning loading icon
 * with the checking title and text. Its only button is cancel, which reports null to the listener
 * if one is set.
 */
package com.zenlanor.clock.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.zenlanor.clock.R;

public final class CheckingDialog extends BaseDialog  {
	
	public CheckingDialog(final Context context) {
		super(context);
		initProgressView(context);
		progressBar.setVisibility(View.GONE);
		progressContent.setText(R.string.checking_dialog_content);
		progressTitle.setText(R.string.checking_dialog_title);
		setView(progressView);
		setNegativeButton(context.getResources().getString(R.string.checking_dialog_cancel), new android.view.View.OnClickListener(){
			@Override
			public final void onClick(View view){
				if (listener!= null)
					listener.onChange(null);
			}
		});
		// Starting the rotation from a runnable posted to the icon defers it until the icon's
		// queued work runs, after construction ends.
		loadingIcon.post(new Runnable() {
		    public void run() {
				Animation imageanimation = AnimationUtils.loadAnimation(context, R.anim.loader_rotate);
				// A linear interpolator keeps the rotation speed constant through each turn.
				imageanimation.setInterpolator(new LinearInterpolator());
				loadingIcon.startAnimation(imageanimation);

		    }
		});
		
	}
	

}
