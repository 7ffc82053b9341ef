/*
 * Holds one form row as read from the plist: most keys are kept as raw strings or boxed numbers,
 * and the boolean flags turn unset into false. Two getters interpret values: getGravity maps the
 * gravity text to an Android horizontal gravity, and containDate checks the keyboard text. The row
 * keeps the default isValid, so a row with no type is still kept in the form.
 */
package com.prinorix.manager.configuration.forms;

import android.view.Gravity;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.List;

/**
 * One row of a form. "type" says what it is ("text", "field", "textview", "button" or "spacer"); a field's
 * "parameter" names the request parameter its input is sent as.
 */
public class RowInForm extends BaseConfigEntity {

    @PListField("type")
    private String type;

    @PListField("style")
    private String style;

    @PListField("text")
    private String text;

    @PListField("placeholder")
    private String placeHolder;

    @PListField("keyboard")
    private String keyboard;

    @PListField("error")
    private String error;

    /**
     * Named returnKey because "return" is a Java keyword; the getter is getReturn.
     */
    @PListField("return")
    private String returnKey;

    @PListField("auto_fill")
    private String autoFill;

    @PListField("value")
    private String value;

    @PListField("spacing")
    private String spacing;

    @PListField("font")
    private String font;

    @PListField("weight")
    private String weight;

    @PListField("link")
    private String link;

    @PListField("parameter")
    private String parameter;

    @PListField("validation")
    private String validation;

    /**
     * Kept as boxed Integers and returned as read, null when the key is absent.
     */
    @PListField("min_date_interval")
    private Integer minDateInterval;

    @PListField("max_date_interval")
    private Integer maxDateInterval;

    /**
     * Flags are boxed so an absent key stays null; each is-getter turns null into false.
     */
    @PListField("submit")
    private Boolean submit;

    @PListField("secure")
    private Boolean secure;

    @PListField("dropdown")
    private Boolean dropdown;

    @PListField("optional")
    private Boolean optional;

    @PListField("checkbox")
    private Boolean checkbox;

    /**
     * A list of Option entities; Option's inherited isValid is always true, so no option is
     * dropped.
     */
    @PListField("options")
    private List<Option> options;

    @PListField("gravity")
    private String gravity;

    public String getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public String getError() {
        return error;
    }

    public String getReturn() {
        return returnKey;
    }

    public String getAutoFill() {
        return autoFill;
    }

    public String getValue() {
        return value;
    }

    public String getSpacing() {
        return spacing;
    }

    public String getFont() {
        return font;
    }

    public String getWeight() {
        return weight;
    }

    public String getLink() {
        return link;
    }

    public String getParameter() {
        return parameter;
    }

    public String getValidation() {
        return validation;
    }

    public Integer getMinDateInterval() {
        return minDateInterval;
    }

    public Integer getMaxDateInterval() {
        return maxDateInterval;
    }

    public boolean isSubmit() {
        return submit != null && submit;
    }

    public boolean isSecure() {
        return secure != null && secure;
    }

    public boolean isDropdown() {
        return dropdown != null && dropdown;
    }

    public boolean isOptional() {
        return optional != null && optional;
    }

    public boolean isCheckbox() {
        return checkbox != null && checkbox;
    }

    public List<Option> getOptions() {
        return options;
    }

    /**
     * @return The horizontal gravity for "gravity" ("left", "center" or "right"; start when unset).
     */
    public int getGravity() {
        // Matching ignores case, so "Center" works; "right" maps to END, which is the right side
        // only in left-to-right layouts, while "left", null and any other text fall through to
        // START.
        if ("center".equalsIgnoreCase(gravity)) return Gravity.CENTER_HORIZONTAL;
        if ("right".equalsIgnoreCase(gravity)) return Gravity.END;
        return Gravity.START;
    }

    /**
     * @return true for a date field (keyboard "date").
     */
    public boolean containDate() {
        // Ignores case and is false for a null keyboard, since equalsIgnoreCase returns false for
        // null; e.g. "Date" gives true.
        return "date".equalsIgnoreCase(keyboard);
    }
}
