/*
 * Checks that the clock widget's label and two buttons fit inside the widget at its smallest size.
 * The minimum width and height are read from the provider's XML. The layout is inflated, measured
 * and laid out at exactly that size, and each view's rectangle is mapped into the widget's
 * coordinates and must lie within it.
 */
package com.zenlanor.clock.receiver;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.clock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The clock widget's layout at its provider's minimum size, measured with real fonts (native
 * graphics; WidgetsTest's own AppWidgetManager shadow stays in the default mode).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetLayoutTest {
	@Test
	public void clockWidgetShowsItsLabelAndButtonsWholeAtItsProvidersMinimumSize() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		XmlResourceParser provider = app.getResources().getXml(R.xml.widget_clock);
		// Stepping to the first start tag leaves the parser on the provider element, so the
		// attribute set reads that element's attributes.
		while (provider.next() != XmlResourceParser.START_TAG) {
		}
		TypedArray min = app.obtainStyledAttributes(Xml.asAttributeSet(provider),
				new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
		// A missing attribute yields 0, and a zero size fails the containment check below.
		int width = min.getDimensionPixelSize(0, 0);
		int height = min.getDimensionPixelSize(1, 0);
		min.recycle();
		View widget = LayoutInflater.from(app).inflate(R.layout.layout_widget, null);
		widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, width, height);
		for (int id : new int[] { R.id.widget_clock_label, R.id.widget_clock_add, R.id.widget_clock_list }) {
			View view = widget.findViewById(id);
			// The rectangle starts in the view's own coordinates; the next line shifts it into the
			// widget's.
			Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
			((ViewGroup) widget).offsetDescendantRectToMyCoords(view, bounds);
			// The message names the view and its bounds, so a failure shows which area was cut
			// off.
			assertTrue(app.getResources().getResourceEntryName(id) + " at " + bounds,
					new Rect(0, 0, width, height).contains(bounds));
		}
	}
}
