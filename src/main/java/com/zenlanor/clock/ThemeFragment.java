/*
 * Lets the user pick one of four theme colors. Each swatch view is painted from its color resource
 * and paired with a check image. onCreateView shows the check for the stored theme code; onClick
 * shows the tapped swatch's check, hides the other three, stores its code (8193 to 8196) and
 * announces it through ThemeChangeObservable.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlanor.clock.settings.AppSettings;

/**
 * @功能：设置主题的颜色
 */
public class ThemeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Swatches in order 01 to 04; onClick tells them apart by view id.
	 */
	View theme01View;
	View theme02View;
	View theme03View;
	View theme04View;

	/**
	 * Check marks matching the swatches; exactly one is visible after a known code is loaded or a
	 * swatch is tapped.
	 */
	ImageView select01Image;
	ImageView select02Image;
	ImageView select03Image;
	ImageView select04Image;

	private AppSettings settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_theme, null);

		theme01View = v.findViewById(R.id.iv01);
		theme02View = v.findViewById(R.id.iv02);
		theme03View = v.findViewById(R.id.iv03);
		theme04View = v.findViewById(R.id.iv04);

		select01Image = (ImageView) v.findViewById(R.id.select01);
		select02Image = (ImageView) v.findViewById(R.id.select02);
		select03Image = (ImageView) v.findViewById(R.id.select03);
		select04Image = (ImageView) v.findViewById(R.id.select04);

		theme01View.setBackgroundColor(this.getResources().getColor(
				R.color.theme_01));
		theme02View.setBackgroundColor(this.getResources().getColor(
				R.color.theme_02));
		theme03View.setBackgroundColor(this.getResources().getColor(
				R.color.theme_03));
		theme04View.setBackgroundColor(this.getResources().getColor(
				R.color.theme_04));

		theme01View.setOnClickListener(this);
		theme02View.setOnClickListener(this);
		theme03View.setOnClickListener(this);
		theme04View.setOnClickListener(this);

		settings = new AppSettings(getActivity());

		int themeInt = settings.getThemeColor();

		// A stored 0 is treated like 8193; an unrecognised code changes no visibility and keeps
		// the layout's defaults.
		switch (themeInt) {
		case 0:
		case 8193:
			select01Image.setVisibility(View.VISIBLE);
			select02Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);
			break;
		case 8194:
			select02Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);
			break;
		case 8195:
			select03Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select02Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);
			break;
		case 8196:
			select04Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select02Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv01:
			select01Image.setVisibility(View.VISIBLE);
			select02Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);

			// The code is saved before observers are notified, so any observer that reads the
			// settings sees the new value.
			settings.setThemeColor(8193);
			ThemeChangeObservable.getInstance().notifyChange(8193);

			break;
		case R.id.iv02:
			select02Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);

			// Same steps as the first swatch, with code 8194.
			settings.setThemeColor(8194);

			ThemeChangeObservable.getInstance().notifyChange(8194);

			break;
		case R.id.iv03:
			select03Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select02Image.setVisibility(View.GONE);
			select04Image.setVisibility(View.GONE);

			settings.setThemeColor(8195);
			ThemeChangeObservable.getInstance().notifyChange(8195);
			break;
		case R.id.iv04:
			select04Image.setVisibility(View.VISIBLE);
			select01Image.setVisibility(View.GONE);
			select02Image.setVisibility(View.GONE);
			select03Image.setVisibility(View.GONE);

			settings.setThemeColor(8196);
			ThemeChangeObservable.getInstance().notifyChange(8196);
			break;
		// Clicks from any other view are ignored.
		default:
			break;
		}

	}

}
