/*
 * Runtime-retained annotation for fields and methods; all five options have defaults, so a bare
 * @Column is valid and reflection reads false or empty strings.
 */
package com.garralia.ormdroid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	boolean primaryKey() default false;
	boolean index() default false;
	String name() default "";
	boolean forceMap() default false;	
	String inverse() default "";
}
