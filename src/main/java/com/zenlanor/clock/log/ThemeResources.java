/*
 * Maps the theme setting from AppSettings to colors, styles and a title drawable, and every getter
 * reads the setting afresh through the application Context. Values 8193 and 0 select the first
 * set, and 8194 to 8196 select the second to fourth. The accent getters use one shared second set
 * for 8194 through 8196. For an unrecognised setting every getter returns 0, except
 * getThemeDrawable, which falls back to the first drawable.
 */
package com.zenlanor.clock.log;

import android.graphics.drawable.Drawable;

import com.zenlanor.clock.R;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.settings.AppSettings;

public final class ThemeResources {
	/**
	 * Returns a resolved color int; the 0 returned for an unknown setting is fully transparent as
	 * ARGB.
	 */
	public static int getThemeColor(){
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
		case 8193:
		case 0:
			color = ClockApplication.getAppContext().getResources().getColor(R.color.theme_01);
			break;
		case 8194:
			color = ClockApplication.getAppContext().getResources().getColor(R.color.theme_02);
			break;
		case 8195:
			color = ClockApplication.getAppContext().getResources().getColor(R.color.theme_03);
			break;
		case 8196:
			color = ClockApplication.getAppContext().getResources().getColor(R.color.theme_04);
			break;
		default:
			break;
		}
		return color;
	}
	
	/**
	 * Returns a style resource id; the 0 returned for an unknown setting is not a valid resource
	 * id.
	 */
	public static int getThemeStyle(){
		int id = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
		case 8193:
		case 0:
			id = R.style.ATheme_AppCompat_01;
			break;
		case 8194:
			id = R.style.ATheme_AppCompat_02;
			break;
		case 8195:
			id = R.style.ATheme_AppCompat_03;
			break;
		case 8196:
			id = R.style.ATheme_AppCompat_04;
			break;
		default:
			break;
		}
		return id;
	}
	
	/**
	 * Same mapping as getThemeStyle, but into the light style family.
	 */
	public static int getThemeLightStyle(){
		int id = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
		case 8193:
		case 0:
			id = R.style.AiTheme_Light_01;
			break;
		case 8194:
			id = R.style.AiTheme_Light_02;
			break;
		case 8195:
			id = R.style.AiTheme_Light_03;
			break;
		case 8196:
			id = R.style.AiTheme_Light_04;
			break;
		default:
			break;
		}
		return id;
	}
	
	/**
	 * Nothing is cached, so a call made after the setting changes returns the new theme's
	 * selector.
	 */
	public static Drawable getThemeDrawable(){
		Drawable drawable = null;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
		case 8193:
		case 0:
			drawable = ClockApplication.getAppContext().getResources().getDrawable(R.drawable.title_selector_theme01);
			break;
		case 8194:
			drawable = ClockApplication.getAppContext().getResources().getDrawable(R.drawable.title_selector_theme02);
			break;
		case 8195:
			drawable = ClockApplication.getAppContext().getResources().getDrawable(R.drawable.title_selector_theme03);
			break;
		case 8196:
			drawable = ClockApplication.getAppContext().getResources().getDrawable(R.drawable.title_selector_theme04);
			break;
		default:
			drawable = ClockApplication.getAppContext().getResources().getDrawable(R.drawable.title_selector_theme01);
			break;
		}
		return drawable;
	}
	
	/**
	 * Only two accent colors are used: one for the first theme and one shared by the other three.
	 */
	public static int getAccentColor() {
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
			case 8193:
			case 0:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_theme);
				break;
			case 8194:
			case 8195:
			case 8196:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_theme_second);
				break;
			default:
			break;
		}
		return color;
	}
	
	/**
	 * Pressed accent color, with the same two-way split as getAccentColor.
	 */
	public static int getAccentPressedColor() {
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
			case 8193:
			case 0:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_pressed_theme);
				break;
			case 8194:
			case 8195:
			case 8196:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_pressed_theme_second);
				break;
			default:
			break;
		}
		return color;
	}
	
	/**
	 * Large accent color, with the same two-way split as getAccentColor.
	 */
	public static int getAccentBigColor(){
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
			case 8193:
			case 0:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_big_theme);
				break;
			case 8194:
			case 8195:
			case 8196:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_big_theme_second);
				break;
			default:
			break;
		}
		return color;
	}
	
	/**
	 * Medium accent color, with the same two-way split as getAccentColor.
	 */
	public static int getAccentMediumColor(){
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
			case 8193:
			case 0:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_medium_theme);
				break;
			case 8194:
			case 8195:
			case 8196:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.accent_medium_theme_second);
				break;
			default:
			break;
		}
		return color;
	}
	
	/**
	 * The calendar week color has its own entry for each of the four themes, unlike the accent
	 * getters.
	 */
	public static int getCalendarWeekColor(){
		int color = 0;
		switch (new AppSettings(ClockApplication.getAppContext()).getThemeColor()) {
			case 8193:
			case 0:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_week_theme01);
				break;
			case 8194:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_week_theme02);
				break;
			case 8195:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_week_theme03);
				break;
			case 8196:
				color = ClockApplication.getAppContext().getResources().getColor(R.color.calendar_week_theme04);
				break;
			default:
			break;
		}
		return color;
	}
	
}
