/*
 * Content object whose getType reports ObjectType.IMAGE; it adds no fields of its own.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;

public class Image extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.IMAGE;
    }
}
