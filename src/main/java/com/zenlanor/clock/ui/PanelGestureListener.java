/*
 * Turns gestures on a Panel into its drag state. onDown resets the accumulated offsets and starts
 * tracking. onScroll adds the finger movement along the panel's orientation, limits it by the
 * content size and stores it as the panel's track position. onFling switches to FLYING, stores the
 * velocity along the panel's axis and posts the panel's animation runnable. Long press and show
 * press do nothing, and a single tap returns false so it is not consumed.
 */
package com.zenlanor.clock.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

final class PanelGestureListener implements GestureDetector.OnGestureListener {

	float offsetY;
	float offsetX;
	final Panel panel;
	
	PanelGestureListener(Panel panel) {
        this.panel = panel;
    }
	
	public final boolean onDown(MotionEvent e) {
        offsetY = 0.0f;
        offsetX = 0.0f;
        panel.startTracking();
        return true;
    }

    public final boolean onFling(MotionEvent motionevent,MotionEvent motionevent1, float velocityX, float velocityY) {
        panel.state = ScrollMode.FLYING;
        // Only velocity along the panel's axis feeds the animation.
        panel.velocity = panel.orientation == LinearLayout.VERTICAL ? velocityY : velocityX;
        panel.post(panel.animationRunnable);
        return true;
    }

    public final void onLongPress(MotionEvent motionevent) {
    }

    public final boolean onScroll(MotionEvent motionevent,MotionEvent motionevent1, float distanceX, float distanceY) {
        panel.state = ScrollMode.TRACKING;
        float trackX = 0.0F;
        float trackY = 0.0F;
        if (panel.orientation == LinearLayout.VERTICAL) {
            // GestureDetector reports distance as the old position minus the new one, so
            // subtracting it adds up the total finger movement since onDown.
            offsetY = (offsetY - distanceY);
            // TOP moves into negative offsets and others into positive ones. Either way the
            // track stays within contentHeight.
            if (panel.position == Panel.TOP)
                trackY = Panel.clamp(offsetY, -panel.contentHeight, 0);
            else
            	trackY = Panel.clamp(offsetY, 0, panel.contentHeight);
        } else {
        	// Horizontal offsets add up the same way, from distanceX.
        	offsetX = (offsetX - distanceX);
            // LEFT moves into negative offsets, others into positive, bounded by
            // contentWidth.
            if (panel.position == Panel.LEFT) {
                trackX = Panel.clamp(offsetX, -panel.contentWidth, 0);
            } else
            	trackX = Panel.clamp(offsetX, 0, panel.contentWidth);
        }
        // The panel is redrawn only when the limited position actually moved, so dragging past a
        // limit causes no redraws.
        if (trackX != panel.trackX || trackY != panel.trackY) {
            panel.trackX = trackX;
            panel.trackY = trackY;
            panel.invalidate();
        }
        return true;
    }

    public final void onShowPress(MotionEvent motionevent) {
    }

    public final boolean onSingleTapUp(MotionEvent motionevent) {
        return false;
    }
}
