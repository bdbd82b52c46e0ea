package com.zenlanor.clock.receiver;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's AppWidgetManager applies updates sent by widget id only. This adds what the
 * system's widget service does with an update sent for a provider: every widget of that provider
 * gets the views, applied on the host's main thread.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, final RemoteViews views) {
		final int[] ids = getAppWidgetIds(provider);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				updateAppWidget(ids, views);
			}
		});
	}
}
