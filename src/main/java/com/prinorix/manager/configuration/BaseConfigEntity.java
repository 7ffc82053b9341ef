package com.prinorix.manager.configuration;

import java.io.Serializable;

/**
 * Base of the entities read from the configuration property list through
 * {@link com.prinorix.manager.configuration.plist.PListField} fields.
 */
public abstract class BaseConfigEntity implements Serializable {

    /**
     * @return false when the entry lacks what it needs; such list entries are left out when the configuration is read.
     */
    public boolean isValid() {
        return true;
    }
}
