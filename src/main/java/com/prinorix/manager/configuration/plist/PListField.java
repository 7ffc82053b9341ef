package com.prinorix.manager.configuration.plist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the property list key a configuration field is read from. mapOf gives the value type of a Map field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PListField {
    String value();

    Class<?> mapOf() default Object.class;
}
