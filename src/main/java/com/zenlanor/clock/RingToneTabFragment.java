/*
 * Three-page pager for the ringtone picker, holding bundled ringtones, music files and ring
 * settings. Selecting any page sends null through all three notifiers. MusiclistFragment and
 * RingSettingFragment treat null as a request to stop previewing, and the music tab also hides its
 * keyboard. RingtoneTabAdapter supplies the pages and their titles in matching order.
 */
package com.zenlanor.clock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.clock.log.DeviceUtils;
import com.zenlanor.clock.log.Logger;

public class RingToneTabFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener {
    private static final boolean logEnabled = Logger.DEBUG;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The indicator is as wide as the screen.
        tabStrip.setIndicatorWidth(DeviceUtils.getScreenWidth(getActivity().getApplicationContext()));

        // Routes the tab strip's page events here; this is how onPageSelected gets called.
        tabStrip.delegatePageListener = this;
        return view;
    }

    @Override
    protected final void createAdapter() {
        pagerAdapter = new RingtoneTabAdapter(getActivity().getSupportFragmentManager());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // null is the stop signal for the music and settings tabs, so changing page stops their
        // previews.
        RingtoneNotifier.getInstance().notifyChange(null);
        RingSettingNotifier.getInstance().notifyChanged(null);
        MusiclistNotifier.getInstance().notifyChanged(null);
    }

    public class RingtoneTabAdapter extends TabPagerAdapter {

        public RingtoneTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Position 1 is the music list, position 2 the ring settings, and any other
                // position, including 0, the bundled ringtone list; each call creates a new
                // fragment.
                default :
                    return new RinglistFragment();
                case 1 :
                    return new MusiclistFragment();
                case 2 :
                    return new RingSettingFragment();
            }
        }

        @Override
        public final void initTitles() {
            // The order matches getItem positions 0, 1 and 2.
            titles = new String[]{
                    RingToneTabFragment.this.getResources().getString(R.string.ring_tab),
                    RingToneTabFragment.this.getResources().getString(R.string.music_tab),
                    RingToneTabFragment.this.getResources().getString(R.string.setting_tab)};
        }

        @Override
        public final void initIcons() {
            // All three entries use the transparent color resource.
            iconResIds = new int[]{R.color.transparent, R.color.transparent, R.color.transparent};
        }

    }
}
