/*
 * Marker annotation kept at runtime and placed on a field; the entity classes put it on their int
 * key field.
 */
package com.dravorix.shineu.database.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

}
