package com.zenlanor.clock;

/**
 * HomeFragment's calendar panels: IDLE when they rest open or closed, ANIMATING while they move.
 */
final class PanelState {
    static final int IDLE = 0;
    static final int ANIMATING = 1;

    private PanelState() {
    }
}
