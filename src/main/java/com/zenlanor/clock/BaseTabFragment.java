/*
 * Base for fragments that show a tabbed ViewPager under a PagerSlidingTabStrip. onCreateView
 * inflates the tab layout, has the subclass build pagerAdapter through createAdapter, attaches the
 * adapter to the pager and strip, and styles the strip from the theme color. Subclasses extend
 * TabPagerAdapter: its titles give the page count and labels, and mapIndex returns the icon id for
 * a position. getCurrentPage lets the hosting activity route events by tab and returns 0 after
 * onDetach clears the pager.
 */
package com.zenlanor.clock;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.clock.log.Logger;
import com.zenlanor.clock.log.ThemeResources;
import com.zenlanor.clock.settings.AppSettings;
import com.zenlanor.clock.service.ClockApplication;
import com.zenlanor.clock.ui.IndexMapper;
import com.zenlanor.clock.ui.MaterialDialogBuilder;
import com.zenlanor.clock.ui.PagerSlidingTabStrip;

public abstract class BaseTabFragment extends Fragment {

        private static final boolean DEBUG = Logger.DEBUG;

        protected PagerSlidingTabStrip tabStrip;
        protected ViewPager viewPager;
        protected TabPagerAdapter pagerAdapter;

        /**
         * The constructor fills titles and icon ids through initTitles and initIcons. These run
         * before the subclass's own field initializers, so they must not rely on its instance
         * fields. titles must be set before getCount or getPageTitle is used.
         */
        public abstract class TabPagerAdapter extends FragmentStatePagerAdapter implements
                        IndexMapper {
                protected String[] titles = null;
                protected int[] iconResIds = null;

                public TabPagerAdapter(FragmentManager fm) {
                        super(fm);
                        initTitles();
                        initIcons();
                }

                public abstract void initTitles();

                public abstract void initIcons();

                @Override
                public CharSequence getPageTitle(int position) {
                        return titles[position];
                }

                @Override
                public int getCount() {
                        return titles.length;
                }

                @Override
                public final int mapIndex(int unmappedIndex) {
                        // Indexes iconResIds directly, so that array must have an entry for every
                        // position up to getCount.
                        return iconResIds[unmappedIndex];
                }
        }

        @Override
        public void onAttach(Activity activity) {
                super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.fragment_set_clock_tab, null);
                // tab
                tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
                tabStrip.configureTabs();
                // Tab text is 14dp, converted to pixels before it is passed to the strip.
                tabStrip.setTabTextSize(new MaterialDialogBuilder(getActivity().getApplicationContext()).dpToPx(14.0F));
                tabStrip.configureIndicator();

                // viewpager
                viewPager = (ViewPager) view.findViewById(R.id.pager);
                // createAdapter must assign pagerAdapter here, because setAdapter below reads the
                // field.
                createAdapter();
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                // A 4dp gap between pages, converted to pixels using the screen density; for
                // example, 8px at density 2.0.
                int pageMargin = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                                                .getDisplayMetrics());
                viewPager.setPageMargin(pageMargin);
                tabStrip.setViewPager(viewPager);

                // Keeps up to three pages on each side of the current one alive instead of
                // recreating them on every swipe.
                viewPager.setOffscreenPageLimit(3);

                tabStrip.setBackgroundColor(ThemeResources.getThemeColor());
                tabStrip.setIndicatorColor(ThemeResources.getThemeColor());
                // theme01 is the default: values 0 and 8193 select it, and any value not listed
                // keeps it.
                int resId = R.drawable.background_tab_theme01;
                int themeColor = new AppSettings(ClockApplication.getAppContext())
                                .getThemeColor();
                // tab background per theme
                switch (themeColor) {
                case 0:
                case 8193:
                        resId = R.drawable.background_tab_theme01;
                        break;
                case 8194:
                        resId = R.drawable.background_tab_theme02;
                        break;
                case 8195:
                        resId = R.drawable.background_tab_theme03;
                        break;
                case 8196:
                        resId = R.drawable.background_tab_theme04;
                        break;
                }
                tabStrip.setTabBackground(resId);
                return view;
        }

        protected abstract void createAdapter();

        protected final void selectTab(int position) {
                // Needs onCreateView to have run, since viewPager is null before then and after
                // onDetach.
                viewPager.setCurrentItem(position);
        }

        @Override
        public void onResume() {
                super.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();
        }

        @Override
        public void onDetach() {
                // Dropping the pager and adapter here makes getCurrentPage stop reading a
                // destroyed view.
                super.onDetach();

                // View is now destroyed
                pagerAdapter = null;
                viewPager = null;
        }

        public final int getCurrentPage() {
                // Falls back to 0, the first tab, whenever the pager has been cleared.
                if (viewPager != null) {
                        return viewPager.getCurrentItem();
                } else {
                        return 0;
                }
        }
}
