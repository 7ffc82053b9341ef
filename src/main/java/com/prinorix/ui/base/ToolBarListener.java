package com.prinorix.ui.base;

/**
 * A screen with its own tool bar, refreshed when the root activity asks.
 */
public interface ToolBarListener {
    void onUpdateToolBar();
}
