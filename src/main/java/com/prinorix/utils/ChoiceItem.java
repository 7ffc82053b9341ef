package com.prinorix.utils;

/**
 * One entry of a choice dialog: the text shown and the value it stands for.
 */
public class ChoiceItem<T> {
    private final String text;
    private final T value;

    public ChoiceItem(String text, T value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return text;
    }
}
