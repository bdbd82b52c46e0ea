package com.zenlanor.clock.ui;

/**
 * The open callback receives the Panel, and the close callback receives no arguments.
 */
public interface PanelListener {
    void onOpen(Panel panel);
    void onClose();
}
