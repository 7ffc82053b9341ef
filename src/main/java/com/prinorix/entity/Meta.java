/*
 * Descriptive details of a show, held in Show.meta: its language, plus lists of categories,
 * directors and actors.
 */
package com.prinorix.entity;

import java.io.Serializable;
import java.util.List;

public class Meta implements Serializable {
    private String language;
    private List<String> categories;
    private List<String> directors;
    private List<String> actors;

    public String getLanguage() {
        return language;
    }

    /**
     * Gson leaves a field null when its key is missing, and these getters do not replace null with
     * an empty list.
     */
    public List<String> getCategories() {
        return categories;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public List<String> getActors() {
        return actors;
    }
}
