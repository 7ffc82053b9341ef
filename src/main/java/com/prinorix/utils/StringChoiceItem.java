package com.prinorix.utils;

/**
 * A choice whose value is a string; a null value marks the "skip" entry.
 */
public class StringChoiceItem extends ChoiceItem<String> {

    public StringChoiceItem(String text, String value) {
        super(text, value);
    }
}
