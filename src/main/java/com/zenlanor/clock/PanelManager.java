package com.zenlanor.clock;

import com.zenlanor.clock.ui.Panel;

/**
 * Tells PanelObservable which panel is about to be toggled; HomeFragment calls registerPanel
 * before each toggle.
 */
final class PanelManager {
    private static PanelManager instance;

    static synchronized PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
        }
        return instance;
    }

    final void registerPanel(Panel panel) {
        PanelObservable.getInstance().notifyChange(panel);
    }
}
