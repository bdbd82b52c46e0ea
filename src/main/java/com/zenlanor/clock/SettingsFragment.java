/*
 * Settings screen with three entries: notification style, volume-key behaviour and adding a
 * widget. onCreateView shows the stored notification and volume choices as summary text. Tapping
 * either of the first two entries opens a dialog with a radio group preset from the stored choice,
 * and picking an option saves it, updates the summary and closes the dialog. The widget entry
 * opens AddWidgetActivity.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlanor.clock.alarm.AlarmScheduler;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.ui.MaterialDialogBuilder;

/**
 * @功能：设置界面
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Summary views shared by onCreateView and the dialog listeners, which rewrite them after a
	 * new choice.
	 */
	TextView notificationText;
	TextView volumeText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, null);
		v.findViewById(R.id.notification_setting_set).setOnClickListener(this);
		v.findViewById(R.id.volumekey_setting_set).setOnClickListener(this);
		v.findViewById(R.id.widget_add).setOnClickListener(this);

		notificationText = (TextView) v.findViewById(R.id.setting_notification_text);
		AppSettings settings = new AppSettings(v.getContext());
		int notificationitem = settings.getNotificationItem();
		// Stored values 1 to 3 pick a summary; any other value leaves the layout's own text.
		switch (notificationitem) {
		case 1:
			notificationText.setText(R.string.Normal);
			break;
		case 2:
			notificationText.setText(R.string.Not_show);
			break;
		case 3:
			notificationText.setText(R.string.Not_show_icon);
			break;

		default:
			break;
		}

		volumeText = (TextView) v.findViewById(R.id.setting_volumebutt_text);
		int volumeitem = settings.getVolumeItem();
		// Values 1 and 2 pick a summary; anything else leaves the layout's own text.
		switch (volumeitem) {
		case 1:
			volumeText.setText(R.string.volumebutt_dismiss);
			break;
		case 2:
			volumeText.setText(R.string.volumebutt_donoting);
			break;
		default:
			break;
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notification_setting_set:
			if (getActivity() != null) {
				// Kept final so the radio listener can refresh the status bar after a change.
				final AlarmScheduler scheduler = AlarmScheduler.getInstance(getActivity());

				final MaterialDialogBuilder dialog = new MaterialDialogBuilder(getActivity());

				LayoutInflater inflater = getActivity().getLayoutInflater();
				final View setNotificationItems = inflater.inflate(R.layout.setting_notification_items, null);
				final AppSettings settings = new AppSettings(getActivity());
				RadioGroup notifyGroup = (RadioGroup) setNotificationItems.findViewById(R.id.setting_notification_items);
				// The default checks Normal, so an unset or unknown value still shows one checked
				// option.
				switch (settings.getNotificationItem()) {
				case 1:
					notifyGroup.check(R.id.setting_notification_item_normal);
					break;
				case 2:
					notifyGroup.check(R.id.setting_notification_item_notshow);
					break;
				case 3:
					notifyGroup.check(R.id.setting_notification_item_notshowicon);
					break;

				default:
					notifyGroup.check(R.id.setting_notification_item_normal);
					break;
				}
				// The listener is attached after the initial check, so presetting the group does
				// not save, refresh or close the dialog.
				notifyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// setNotificationItem receives the checked radio view id.
						settings.setNotificationItem(checkedId);

						switch (checkedId) {
						case R.id.setting_notification_item_normal:
							notificationText.setText(R.string.Normal);
							break;
						case R.id.setting_notification_item_notshow:
							notificationText.setText(R.string.Not_show);
							break;
						case R.id.setting_notification_item_notshowicon:
							notificationText.setText(R.string.Not_show_icon);
							break;

						default:
							break;
						}

						// Refreshes the status bar through AlarmScheduler once the new choice is
						// saved, before the dialog closes.
						scheduler.refreshStatusBar();
						dialog.dismiss();

					}
				});

				dialog.setCustomView(setNotificationItems);
				// Cancel only closes the dialog; the stored choice changes only through the radio
				// listener.
				dialog.setNegativeButtonStyled(getActivity().getString(R.string.back_save_cancel), Color.argb(255, 198, 198, 198), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			break;
		case R.id.volumekey_setting_set:
			if (getActivity() != null) {
				final MaterialDialogBuilder dialog = new MaterialDialogBuilder(getActivity());

				LayoutInflater inflater = getActivity().getLayoutInflater();
				final View volumeItems = inflater.inflate(R.layout.setting_volumebutt_items, null);
				final AppSettings settings = new AppSettings(getActivity());
				RadioGroup volumeGroup = (RadioGroup) volumeItems.findViewById(R.id.setting_volumebutt_items);
				// The fallback here is do-nothing, unlike the notification dialog's Normal.
				switch (settings.getVolumeItem()) {
				case 1:
					volumeGroup.check(R.id.setting_volumebutt_item_dismiss);
					break;
				case 2:
					volumeGroup.check(R.id.setting_volumebutt_item_donoting);
					break;

				default:
					volumeGroup.check(R.id.setting_volumebutt_item_donoting);
					break;
				}
				volumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// As in the notification dialog, the checked view id is saved, the summary
						// follows and the dialog closes; this path does no status bar refresh.
						settings.setVolumeItem(checkedId);

						switch (checkedId) {
						case R.id.setting_volumebutt_item_dismiss:
							volumeText.setText(R.string.volumebutt_dismiss);
							break;
						case R.id.setting_volumebutt_item_donoting:
							volumeText.setText(R.string.volumebutt_donoting);
							break;

						default:
							break;
						}
						dialog.dismiss();

					}
				});

				dialog.setCustomView(volumeItems);
				dialog.setNegativeButtonStyled(getActivity().getString(R.string.back_save_cancel), Color.argb(255, 198, 198, 198), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.widget_add:
			// Starts AddWidgetActivity from the hosting activity.
			getActivity().startActivity(new Intent(getActivity(), AddWidgetActivity.class));
			break;
		}

	}
}
