/*
 * Base activity that wires a toolbar and a left navigation drawer whose menu entries switch
 * fragments inside one container. Subclasses call setContentView with a layout holding the
 * toolbar, drawer and menu views, and that call builds the drawer toggle that onPostCreate and
 * onConfigurationChanged then use. Menu clicks map to numeric page codes, which showPage turns
 * into fragment transactions that hide, show or add fragments. It keeps one lazily created
 * instance per page and tracks currentPage and currentFragment. The home page is also tied to
 * RefreshObservable: its fragment is registered there, and notifyPageChange forwards state codes
 * only while home is current.
 */
package com.zenlanor.clock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.time.UpdateManager;

public class MainActionBarActivity extends ActionBarActivity implements View.OnClickListener {

	private final static boolean DEBUG = Logger.DEBUG;

	protected int currentPage = 0;
	protected DrawerLayout drawerLayout;
	protected ActionBarDrawerToggle drawerToggle;
	protected LinearLayout menuLayout;
	protected ActionBar actionBar;
	protected Toolbar toolbar;
	/**
	 * Set by showPage to whichever fragment was last shown. It stays null until the first page is
	 * shown, and the update-check code leaves it unchanged.
	 */
	protected Fragment currentFragment = null;
	private HomeFragment homeFragment;
	private AboutFragment aboutFragment;
	private HelpFragment helpFragment;
	private ThemeFragment themeFragment;
	private SettingsFragment settingsFragment;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuLayout = (LinearLayout) findViewById(R.id.menu_layout_left);
		menuLayout.findViewById(R.id.menu_home).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_theme).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_about).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_update).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_setting).setOnClickListener(this);
		menuLayout.findViewById(R.id.menu_top).setBackgroundColor(ThemeResources.getThemeColor());
		AppSettings appSettings = new AppSettings(getApplicationContext());
		// The badge beside the settings entry stays visible until the settings item has been
		// clicked once, which onClick records through enableSettingClick.
		if (!appSettings.isSettingClick()) {
			findViewById(R.id.menu_setting_new).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.menu_setting_new).setVisibility(View.INVISIBLE);
		}

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		actionBar = getSupportActionBar();
		toolbar.setBackgroundColor(ThemeResources.getThemeColor());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DEBUG)
			Logger.log("MainActionBarActivity", "requestCode:" + requestCode + ",resultCode:" + resultCode);
		// Result data goes to HomeFragment only when the call succeeded, the home fragment is
		// current, and it is still attached to an activity.
		if (resultCode == RESULT_OK && currentFragment != null && currentFragment instanceof HomeFragment
				&& ((HomeFragment) currentFragment).getActivity() != null) {
			((HomeFragment) currentFragment).onClockResult(data);
		}
	}

	@Override
	public void onClick(View v) {
		if (DEBUG)
			Logger.log("MainActionBarActivity", "onMenuClick");
		int page = -1;
		// Each entry maps to a page code, but update gets no setResult call. Ids not listed leave
		// page at -1, so nothing happens.
		switch (v.getId()) {
			case R.id.menu_home:
				setResult(4097);
				page = 4097;
				break;
			case R.id.menu_theme:
				setResult(4104);
				FlurryReporter.getInstance(getApplicationContext()).reportEvent("theme_click");
				page = 4104;
				break;
			case R.id.menu_setting:
				AppSettings appSettings = new AppSettings(getApplicationContext());
				findViewById(R.id.menu_setting_new).setVisibility(View.INVISIBLE);
				appSettings.enableSettingClick();
				setResult(4101);
				page = 4101;
				break;
			case R.id.menu_update:
				page = 4103;
				break;
			case R.id.menu_about:
				setResult(4099);
				page = 4099;
				break;
		}
		// finish runs only when currentPage is none of the listed codes, for example while it is
		// still 0 before any page has been shown.
		if (page != -1 && currentPage != 4097 && currentPage != 4099 && currentPage != 4103 && currentPage != 4104 && currentPage != 4101)
			finish();
		if (page != -1) {
			showPage(page);
		}
	}

	@Override
	public void onBackPressed() {
		// Back from any other page returns to the home page (4097). Only on home does the default
		// back handling run.
		if (currentPage != 4097) {
			showPage(4097);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	protected void showPage(int page) {
		// Every existing page fragment is hidden first, so after commit only the requested one is
		// visible.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (homeFragment != null)
			transaction.hide(homeFragment);
		if (helpFragment != null)
			transaction.hide(helpFragment);
		if (aboutFragment != null)
			transaction.hide(aboutFragment);
		if (themeFragment != null)
			transaction.hide(themeFragment);
		if (settingsFragment != null)
			transaction.hide(settingsFragment);
		switch (page) {
			case 4097:
				currentPage = 4097;
				// currentPage is already 4097 here, so notifyPageChange(4) always reaches
				// RefreshObservable. It is skipped only on the very first call, when no fragment
				// exists yet.
				if (currentFragment != null) {
					notifyPageChange(4);
					PanelObservable.getInstance().notifyChange(null);
				}
				toolbar.setTitle(R.string.app_name);
				// Created once and registered as a RefreshObservable observer once. Later visits
				// only show the kept instance.
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					transaction.add(R.id.fragment_layout, homeFragment);
					RefreshObservable.getInstance().addObserver(homeFragment);
				} else
					transaction.show(homeFragment);
				currentFragment = homeFragment;

				break;
			case 4099:
				currentPage = 4099;
				toolbar.setTitle(R.string.about);
				if (aboutFragment == null) {
					aboutFragment = new AboutFragment();
					transaction.add(R.id.fragment_layout, aboutFragment);
				} else
					transaction.show(aboutFragment);
				currentFragment = aboutFragment;
				break;
			case 4101:
				currentPage = 4101;
				toolbar.setTitle(R.string.setting);
				if (settingsFragment == null) {
					settingsFragment = new SettingsFragment();
					transaction.add(R.id.fragment_layout, settingsFragment);
				} else
					transaction.show(settingsFragment);
				currentFragment = settingsFragment;
				break;
			// The update check returns before commit, so the hides queued above are dropped. The
			// current page, its title and the menu selection stay as they were.
			case 4103:
				new UpdateManager(this).checkUpdate();
				closeDrawer();
				return;
			case 4104:
				currentPage = 4104;
				toolbar.setTitle(R.string.theme);
				if (themeFragment == null) {
					themeFragment = new ThemeFragment();
					transaction.add(R.id.fragment_layout, themeFragment);
				} else
					transaction.show(themeFragment);
				currentFragment = themeFragment;
				break;
			default:
				break;
		}
		// Marks only the entry of the page just shown as selected, and the update entry is cleared
		// in each case.
		if (currentFragment != null) {
			switch (page) {
				case 4097:
					findViewById(R.id.menu_home).setSelected(true);
					findViewById(R.id.menu_about).setSelected(false);
					findViewById(R.id.menu_update).setSelected(false);
					findViewById(R.id.menu_theme).setSelected(false);
					findViewById(R.id.menu_setting).setSelected(false);
					break;
				case 4099:
					findViewById(R.id.menu_about).setSelected(true);
					findViewById(R.id.menu_home).setSelected(false);
					findViewById(R.id.menu_update).setSelected(false);
					findViewById(R.id.menu_theme).setSelected(false);
					findViewById(R.id.menu_setting).setSelected(false);
					break;
				case 4101:
					findViewById(R.id.menu_setting).setSelected(true);
					findViewById(R.id.menu_theme).setSelected(false);
					findViewById(R.id.menu_home).setSelected(false);
					findViewById(R.id.menu_about).setSelected(false);
					findViewById(R.id.menu_update).setSelected(false);
					break;
				case 4104:
					findViewById(R.id.menu_theme).setSelected(true);
					findViewById(R.id.menu_home).setSelected(false);
					findViewById(R.id.menu_about).setSelected(false);
					findViewById(R.id.menu_update).setSelected(false);
					findViewById(R.id.menu_setting).setSelected(false);
					break;
			}
			transaction.commit();
			closeDrawer();
		}
	}

	/**
	 * Forwards the state code only while the home page is current. On other pages the call does
	 * nothing.
	 */
	protected final void notifyPageChange(int state) {
		if (currentPage == 4097)
			RefreshObservable.getInstance().notifyChange(state);
	}

	protected final void closeDrawer() {
		drawerLayout.closeDrawer(menuLayout);
	}
}
