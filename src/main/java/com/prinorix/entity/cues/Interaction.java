package com.prinorix.entity.cues;

import java.io.Serializable;

/**
 * One tappable element of an interactive cue; its action is a route link.
 */
public class Interaction implements Serializable {
    private String title;
    private String action;

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }
}
