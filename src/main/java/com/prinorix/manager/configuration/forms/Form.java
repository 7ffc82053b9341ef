package com.prinorix.manager.configuration.forms;

import com.prinorix.manager.configuration.BaseConfigEntity;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.List;

/**
 * A configured form (e.g. "login"): a title and the rows (texts, fields, buttons) shown in order.
 */
public class Form extends BaseConfigEntity {

    @PListField("title")
    private String title;

    @PListField("rows")
    private List<RowInForm> rows;

    @PListField("start")
    private Integer start;

    @PListField("start_authenticated")
    private Integer startAuthenticated;

    public String getTitle() {
        return title;
    }

    public List<RowInForm> getRows() {
        return rows;
    }

    public void setRows(List<RowInForm> rows) {
        this.rows = rows;
    }

    /**
     * @return The index of the field focused first, or null.
     */
    public Integer getStart() {
        return start;
    }

    /**
     * @return The index of the field focused first for a signed-in user, or null.
     */
    public Integer getStartAuthenticated() {
        return startAuthenticated;
    }
}
