package com.prinorix.manager;

/**
 * Holds the content state of the playing object. One shared instance: the graph's and getInstance() are the same.
 */
public class ContentManager {

    private static ContentManager instance;

    public ContentManager() {
        if (instance == null) instance = this;
    }

    public static synchronized ContentManager getInstance() {
        if (instance == null) instance = new ContentManager();
        return instance;
    }
}
