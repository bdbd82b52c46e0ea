/*
 * Reloads all alarms grouped by day off the UI thread, then shows them in the main clock list with
 * an item count and a slide-in animation. doInBackground replaces fragment.clocksByDay, and
 * onPostExecute reads it afterwards on the UI thread.
 */
package com.zenlanor.clock;

import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

final class RefreshClockCountTask extends AsyncTask<Void, Void, Void> {
    final HomeFragment fragment;

    RefreshClockCountTask(final HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        // The old map is emptied before the reference is swapped for the freshly grouped result.
        fragment.clocksByDay.clear();
        fragment.clocksByDay = fragment.clockHelper.getAlarmsByGroup();
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
        // Skipped entirely when the fragment has no activity, since getString and the animation
        // both need one.
        if (fragment.getActivity() != null) {
            fragment.showClockList(fragment.clocksByDay);
            // The total is the adapter's item count after showClockList, not the size of
            // clocksByDay.
            final int itemCount = fragment.clockAdapter.getItemCount();
            fragment.clockSumView.setText(fragment.getString(R.string.clock_sum, itemCount));
            final Animation loadAnimation = AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.slide_in_left);
            loadAnimation.setDuration(250L);
            final LayoutAnimationController layoutAnimation = new LayoutAnimationController(loadAnimation);
            fragment.clockList.setLayoutAnimation(layoutAnimation);
            fragment.clockList.startLayoutAnimation();
            super.onPostExecute(result);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
