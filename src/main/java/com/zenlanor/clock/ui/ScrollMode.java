package com.zenlanor.clock.ui;

/**
 * Panel's states: READY at rest, ABOUT_TO_ANIMATE between a touch or setOpen and the animation,
 * ANIMATING while it runs, TRACKING while a finger drags the panel and FLYING after a fling.
 */
public enum ScrollMode {
	READY, ABOUT_TO_ANIMATE, ANIMATING, TRACKING, FLYING
}
