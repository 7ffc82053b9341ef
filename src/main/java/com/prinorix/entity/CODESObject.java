package com.prinorix.entity;

import com.prinorix.utils.CodesObjectVisitor;

import java.io.Serializable;

/**
 * Base of every object the backend sends. The JSON "type" names the {@link ObjectType}.
 */
public abstract class CODESObject implements Serializable {

    public abstract ObjectType getType();

    public void accept(CodesObjectVisitor visitor) {
        visitor.visit(this);
    }
}
