/*
 * Type annotation kept at runtime that carries a table name; each entity class uses it to name its
 * table.
 */
package com.dravorix.shineu.database.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Table {
public String name();
}
