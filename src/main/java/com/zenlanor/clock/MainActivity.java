/*
 * Main screen built on the drawer base: it applies the current theme, opens the home page, and
 * keeps a calendar title view that is visible only on that page. One update method serves two
 * observed singletons. Null and Panel data track the top panel's open state and the calendar's
 * selected look, while integer codes recolor the toolbar, the menu header and the title. A
 * one-shot layout listener pushes the content below the status bar, and back presses close an open
 * panel before leaving the page.
 */
package com.zenlanor.clock;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zenlanor.clock.flurry.FlurryReporter;
import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.ui.Panel;
import com.flurry.android.FlurryAgent;

import java.util.Observable;
import java.util.Observer;

/**
 * Main screen. Observes PanelObservable for panel state and ThemeChangeObservable for theme codes.
 */
public class MainActivity extends MainActionBarActivity implements View.OnClickListener, Observer {

	private static final boolean DEBUG = Logger.DEBUG;
	View titleCalendar;
	private Panel openPanel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated views use it.
		setTheme(ThemeResources.getThemeStyle());
		setContentView(R.layout.activity_main);

		final View layout = findViewById(R.id.main_layout);
		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		// titleCalendar must be found before showPage(4097), because the overridden showPage
		// changes its visibility.
		titleCalendar = findViewById(R.id.title_calender);
		titleCalendar.setBackgroundDrawable(ThemeResources.getThemeDrawable());
		titleCalendar.setOnClickListener(this);
		showPage(4097);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		PanelObservable.getInstance().addObserver(this);
		// Push the main layout below the status bar once the window has been laid out
		titleCalendar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// If the visible frame reports a top of 0, the reflective status bar height is
				// used instead. The listener removes itself, so the margin is set only on the
				// first layout.
				Rect rect = new Rect();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int top = rect.top == 0 ? getStatusBarHeight() : rect.top;
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
				params.setMargins(0, top, 0, 0);
				layout.setLayoutParams(params);
				titleCalendar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		ThemeChangeObservable.getInstance().addObserver(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		FlurryAgent.onEndSession(getApplicationContext());
		// Clears every PanelObservable observer, not just this one, while ThemeChangeObservable
		// loses only this activity.
		PanelObservable.getInstance().deleteObservers();
		ThemeChangeObservable.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the drawer menu ids. The calendar id is not among them, so it
		// only reaches the switch below.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.title_calender:
				closeDrawer();
				notifyPageChange(3);
				FlurryReporter.getInstance(getApplicationContext()).reportEvent("calendar_click");
				break;
		}
	}

	@Override
	protected final void showPage(int page) {
		super.showPage(page);
		if (currentPage == 4097) {
			titleCalendar.setVisibility(View.VISIBLE);
		} else
			titleCalendar.setVisibility(View.GONE);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data == null) {
			titleCalendar.setSelected(false);
			openPanel = null;
		} else {
			// Any of the four codes 8193 to 8196 reapplies the theme color and drawable to the
			// toolbar and all its children, the menu header and the calendar title. Other integers
			// are ignored.
			if (data instanceof Integer) {
				int msg = (Integer) data;
				switch (msg) {
					case 8193:
					case 8194:
					case 8195:
					case 8196:
						if (toolbar != null) {
							toolbar.setBackgroundColor(ThemeResources.getThemeColor());
							for (int i = 0; i < toolbar.getChildCount(); i++) {
								toolbar.getChildAt(i).setBackgroundDrawable(ThemeResources.getThemeDrawable());
							}
						}
						if (menuLayout != null) {
							menuLayout.findViewById(R.id.menu_top).setBackgroundColor(ThemeResources.getThemeColor());
						}
						titleCalendar.setBackgroundDrawable(ThemeResources.getThemeDrawable());
						break;
				}
			}
			if (data instanceof Panel) {
				Panel panel = (Panel) data;
				// Only the top panel counts. It is remembered whether it is open or closed, and
				// the calendar appears selected while that panel is closed.
				if (panel.getId() == R.id.topPanel) {
					if (panel.isOpen()) {
						openPanel = panel;
						titleCalendar.setSelected(false);
					} else if (!panel.isOpen()) {
						openPanel = panel;
						titleCalendar.setSelected(true);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// On the home page with the top panel open, back closes the drawer and sends state 3
		// instead of leaving the page.
		if (currentPage == 4097 && openPanel != null && openPanel.isOpen()) {
			closeDrawer();
			notifyPageChange(3);
		} else
			super.onBackPressed();
	}

	final int getStatusBarHeight() {
		// Reads the status_bar_height id from the platform's internal dimension class by
		// reflection. Any failure is logged and yields 0.
		int result = 0;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			int statusBarHeightId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimens).toString());
			result = getResources().getDimensionPixelSize(statusBarHeightId);
		} catch (Exception e) {
			if (DEBUG)
				Logger.logError("MainActivity", "get status bar height fail");
			e.printStackTrace();
		}
		return result;
	}
}
