/*
 * Runtime-visible annotation with an optional name, empty by default, and a required key array.
 */
package com.lanrefen.commons.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	
	public String name() default "";

	String[] key();

}
