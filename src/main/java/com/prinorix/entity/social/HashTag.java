/*
 * Content object whose getType reports ObjectType.HASHTAG; it adds no fields of its own.
 */
package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;

public class HashTag extends CODESContentObject {
    @Override
    public ObjectType getType() {
        return ObjectType.HASHTAG;
    }
}
