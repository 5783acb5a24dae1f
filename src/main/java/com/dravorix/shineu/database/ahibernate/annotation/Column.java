/*
 * Field annotation kept at runtime, so it can be read by reflection; it gives a column name, a
 * length that defaults to 0 and an optional type string.
 */
package com.dravorix.shineu.database.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {
	String name();
	int length() default 0;
	String type() default "";
}
