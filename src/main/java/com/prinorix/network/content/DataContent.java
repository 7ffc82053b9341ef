/*
 * Holds one page of a list answer, either filled by Gson from the JSON keys or built directly. Any
 * other network type is reported as OTHER.
 */
package com.prinorix.network.content;

import java.util.ArrayList;
import java.util.List;

import java8.util.Optional;

/**
 * One page of a list answer: {"totalResults", "startIndex", "objects", "emptyIcon", "emptyText"}.
 */
public class DataContent<T> {
    private List<T> objects;
    private int totalResults;
    private int startIndex;
    private String emptyIcon;
    private String emptyText;

    public DataContent(List<T> objects, int totalResults, int startIndex) {
        this.objects = objects;
        this.totalResults = totalResults;
        this.startIndex = startIndex;
    }

    public List<T> getObjects() {
        // A missing list is replaced by an empty one, so callers and getFirstItem never see null;
        // getFirstItem is empty both for no items and for a null first item.
        if (objects == null) objects = new ArrayList<>();
        return objects;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public String getEmptyIcon() {
        return emptyIcon;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public Optional<T> getFirstItem() {
        return getObjects().isEmpty() ? Optional.empty() : Optional.ofNullable(getObjects().get(0));
    }
}
