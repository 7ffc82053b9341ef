package com.prinorix.event;

/**
 * Shows or hides the global radio button.
 */
public class GlobalRadioButtonEvent {
    private final boolean show;

    public GlobalRadioButtonEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
