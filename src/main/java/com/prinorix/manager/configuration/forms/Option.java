/*
 * Pairs a dropdown choice's text with its value, both read as they stand from the plist and null
 * when absent; the inherited isValid keeps every option.
 */
package com.prinorix.manager.configuration.forms;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;

/**
 * One choice of a dropdown form row.
 */
public class Option extends BaseConfigEntity {

    @PListField("text")
    private String text;

    @PListField("value")
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
