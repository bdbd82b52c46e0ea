/*
 * Decides when to ask the user to rate the app and shows that prompt as a dialog, keeping its
 * state in AppSettings: a scored flag, a remind count and the time of the last "later" choice.
 * increaseCount raises the count toward 3, and showRateDialog reads all three values to decide
 * whether to prompt. Its two buttons call dismissForever or remindLater, which write that state
 * back.
 */
package com.zenlanor.clock.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.util.NetworkChecker;
import com.zenlanor.client.UpAndAuLib.util.ShellUtil;
import com.zenlanor.clock.R;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.DateTimeUtils;
import com.zenlanor.clock.ui.ClipAnimationView;
import com.zenlanor.clock.ui.MaterialDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class RateManager {

	private AppSettings prefs;
	private Context context;

	public RateManager(Context context) {
		this.context = context;
		this.prefs = new AppSettings(this.context);
	}

	/**
	 * Stops counting at 3, and never touches -1, which remindLater stores, so a count set to -1
	 * stays there.
	 */
	public final void increaseCount() {
		int count = this.prefs.getRemindTimes();

		if ((count >= 3) || (count == -1)) {
			return;
		}
		count++;
		this.prefs.setRemindTimes(count);
	}

	/**
	 * Example: not scored, a count of 2 and a recent stored time give prompt 0, so nothing shows
	 * unless force is true; a null activity never shows the dialog, even with force.
	 */
	public final void showRateDialog(final Activity activity, boolean force) {
		// Prompt only when not scored yet and either the remind limit or the time check is reached
		int prompt;
		if (this.prefs.isScored()) {
			prompt = 0;
		} else if (this.prefs.getRemindTimes() < 3 && !DateTimeUtils.isOlderThanThirtyDays(this.prefs.getLastScoreTime())) {
			prompt = 0;
		} else {
			prompt = 1;
		}
		if ((prompt != 0 || force) && activity != null) {
			final MaterialDialogBuilder dialog = new MaterialDialogBuilder(activity);
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.layout_rate_dialog, null);
			final ClipAnimationView view = (ClipAnimationView) layout.findViewById(R.id.rate_view);

			// ClipAnimationView learns its width only when drawn, so the one-second delay lets a
			// draw happen before the reveal starts.
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.startAnimation();
				}
			}, 1000);

			dialog.setCustomView(layout);
			dialog.setPositiveButton(activity.getResources().getString(R.string.rate_dialog_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt is marked scored before the network check, so being offline still
					// stops later prompts; the early return then leaves the dialog open.
					dismissForever();
					if (!NetworkChecker.isNetworkAvailable(activity)) {
						Toast.makeText(activity, R.string.net_disable, Toast.LENGTH_SHORT).show();
						return;
					}
					if (ShellUtil.canOpenMarket(activity)) {
						ShellUtil.openMarket(activity);
					} else {
						// Used when openMarket is not available; a toast follows if no activity
						// can open the store page.
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.zenlanor.clock"));
						try {
							activity.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.about_broswer_not_exist),
									Toast.LENGTH_SHORT).show();
						}
					}
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton(activity.getResources().getString(R.string.rate_dialog_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remindLater();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	public final void dismissForever() {
		this.prefs.setScored(true);
	}

	/**
	 * The count becomes -1, which increaseCount never changes, so from then on only the stored
	 * time can bring the prompt back.
	 */
	public final void remindLater() {
		this.prefs.setScored(false);
		this.prefs.setRemindTimes(-1);
		String rateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		this.prefs.setLastScoreTime(rateTime);
	}

}
