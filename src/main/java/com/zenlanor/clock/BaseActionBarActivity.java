/*
 * Base for toolbar activities that host one swappable fragment. setContentView applies the light
 * theme, installs the toolbar as the action bar, and colors it from the theme; its navigation
 * button calls a registered listener or finishes. switchFragment puts the fragment for a page type
 * into R.id.fragment_layout and registers the editor fragments as observers. notifyObservers later
 * routes a value to the observable that matches pageType, relying on the pageType and
 * currentFragment set there. Back finishes the activity, and onStart and onDestroy open and close
 * the analytics session.
 */
package com.zenlanor.clock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.ThemeResources;
import com.flurry.android.FlurryAgent;

public class BaseActionBarActivity extends ActionBarActivity implements
                Toolbar.OnMenuItemClickListener, View.OnClickListener {
        private static final boolean DEBUG = Logger.DEBUG;

        protected Toolbar toolbar;
        protected ActionBar actionBar;
        /**
         * Page type last set by switchFragment; it stays 0 until then, and notifyObservers ignores
         * 0.
         */
        protected int pageType = 0;

        protected Fragment currentFragment = null;

        /**
         * When set, replaces the default finish on the toolbar navigation button.
         */
        protected View.OnClickListener navigationClickListener;

        @Override
        public void setContentView(int layoutResID) {
                // The theme is set before super.setContentView so the inflated views use it; the
                // layout must contain R.id.toolbar.
                setTheme(ThemeResources.getThemeLightStyle());
                super.setContentView(layoutResID);
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                actionBar = this.getSupportActionBar();
                toolbar.setNavigationIcon(R.drawable.toolbar_navigation);
                // navigationClickListener is read at click time, so a listener set after
                // setContentView still takes effect.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if(navigationClickListener != null) {
                                        navigationClickListener.onClick(view);
                                } else {
                                        finish();
                                }
                        }
                });

                // Menu item clicks go to onMenuItemClick, which returns false and so leaves them
                // unconsumed.
                toolbar.setOnMenuItemClickListener(this);

                toolbar.setBackgroundColor(ThemeResources.getThemeColor());
        }

        protected final void setNavigationClickListener(View.OnClickListener listener) {
                this.navigationClickListener = listener;
        }

        @Override
        protected void onStart() {
                super.onStart();

                FlurryAgent.onStartSession(getApplicationContext(),
                                "YOUR_FLURRY_API_KEY");
        }

        @Override
        protected void onStop() {
                super.onStop();
        }

        @Override
        protected void onDestroy() {
                // Flurry
                FlurryAgent.onEndSession(getApplicationContext());
                super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                item.getItemId();

                return super.onOptionsItemSelected(item);
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
                item.getTitle();
                return false;
        }

        @Override
        public void onBackPressed() {
                // Finishes directly; the fragment transactions here are never added to the back
                // stack.
                this.finish();
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
                super.onPostCreate(savedInstanceState);

                if (DEBUG) {
                        Logger.log("BaseActionBarActivity", "onPostCreate");
                }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                if (DEBUG) {
                        Logger.log("BaseActionBarActivity", "onConfigurationChanged");
                }
        }

        // 4100: clock settings, 4101: clock tabs, 4102: event, 4105: ringtone tabs
        protected final void switchFragment(int pageType) {
                // Example: 4102 records the page type, creates a SetEventFragment and adds it to
                // EventEditorObservable before the replace. An unknown type changes nothing, and
                // the replace then uses whatever currentFragment held before.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                                .beginTransaction();

                switch (pageType) {
                case 4100:
                        this.pageType = pageType;
                        currentFragment = new SetClockFragment();
                        ClockNotifier.getInstance()
                                        .addObserver((SetClockFragment) currentFragment);
                        break;
                case 4101:
                        this.pageType = pageType;
                        currentFragment = new SetClockTabFragment();
                        break;
                case 4102:
                        this.pageType = pageType;
                        currentFragment = new SetEventFragment();
                        EventEditorObservable.getInstance()
                                        .addObserver((SetEventFragment) currentFragment);
                        break;
                case 4105:
                        this.pageType = pageType;
                        currentFragment = new RingToneTabFragment();
                        break;
                default:
                        break;
                }
                // Null only while no known type has been switched to.
                if (currentFragment != null) {
                        fragmentTransaction.replace(R.id.fragment_layout, currentFragment);
                        fragmentTransaction.commit();
                }
        }

        /**
         * Routes arg to the observable of the visible editor. On the tab page the current tab
         * decides: tab 0 goes to EventEditorObservable and tab 1 to ClockNotifier, so pageType
         * 4101 on tab 1 with arg 3 calls ClockNotifier.notifyChange(3). Page 4100 goes to
         * ClockNotifier, 4102 goes to EventEditorObservable, and other types send nothing.
         */
        protected final void notifyObservers(int arg) {
                if (pageType == 4101) {
                        // The cast holds because switchFragment pairs 4101 with a
                        // SetClockTabFragment; after that fragment detaches, getCurrentPage
                        // reports 0.
                        switch (((SetClockTabFragment) currentFragment).getCurrentPage()) {
                        case 0:
                                EventEditorObservable.getInstance().notifyChange(Integer.valueOf(arg));
                                break;
                        case 1:
                                ClockNotifier.getInstance().notifyChange(Integer.valueOf(arg));
                                break;
                        }
                }
                if (pageType == 4100) {
                        ClockNotifier.getInstance().notifyChange(Integer.valueOf(arg));
                }
                if (pageType == 4102) {
                        EventEditorObservable.getInstance().notifyChange(Integer.valueOf(arg));
                }
        }
}
