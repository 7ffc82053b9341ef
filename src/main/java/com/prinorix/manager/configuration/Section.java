package com.prinorix.manager.configuration;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.manager.configuration.plist.PListField;

import java.io.Serializable;
import java.util.List;

/**
 * A screen of the app: a named list of rows. A section with a link is routed to instead of shown.
 */
public class Section extends BaseConfigEntity implements Serializable {

    @PListField("section")
    private String section;

    @PListField("title")
    private String title;

    @PListField("items")
    private List<Row> items;

    @PListField("items_style")
    private String itemsStyle;

    @PListField("link")
    private String link;

    @PListField("layout_only")
    private Boolean layoutOnly;

    @PListField("header_video")
    private CODESContentObject headerVideo;

    /**
     * @return The name of the section, e.g. "home".
     */
    public String getSection() {
        return section;
    }

    public String getTitle() {
        return title;
    }

    public List<Row> getItems() {
        return items;
    }

    public String getItemsStyle() {
        return itemsStyle;
    }

    public String getLink() {
        return link;
    }

    public boolean isLayoutOnly() {
        return layoutOnly != null && layoutOnly;
    }

    public CODESContentObject getHeaderVideo() {
        return headerVideo;
    }

    @Override
    public boolean isValid() {
        return section != null;
    }
}
