/*
 * Holds the root of the configuration property list: each field is filled from the plist key in
 * its PListField annotation, and every getter returns the field itself, null when its key is
 * absent.
 */
package com.prinorix.manager.configuration;

import com.prinorix.manager.configuration.forms.Form;
import com.prinorix.manager.configuration.plist.PListField;

import java.util.List;
import java.util.Map;

/**
 * The whole configuration property list.
 */
public class AppConfiguration extends BaseConfigEntity {

    @PListField("network")
    private Network network;

    @PListField("configuration")
    private Configuration configuration;

    @PListField("theme")
    private Theme theme;

    @PListField("constants")
    private Constants constants;

    @PListField("sections")
    private List<Section> sections;

    /**
     * mapOf declares Form as the value type of this name-keyed map, matching the field's generic
     * type.
     */
    @PListField(value = "forms", mapOf = Form.class)
    private Map<String, Form> forms;

    public Network getNetwork() {
        return network;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Theme getTheme() {
        return theme;
    }

    public Constants getConstants() {
        return constants;
    }

    public List<Section> getSections() {
        return sections;
    }

    public Map<String, Form> getForms() {
        return forms;
    }
}
