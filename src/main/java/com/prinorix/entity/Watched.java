package com.prinorix.entity;

import java.io.Serializable;

/**
 * The user's viewing state of an object (JSON "watched").
 */
public class Watched implements Serializable {
    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }
}
