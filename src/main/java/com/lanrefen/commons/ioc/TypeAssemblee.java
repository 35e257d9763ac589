/*
 * Runtime class marker declaring that this bean is injected into TypeAware fields whose value is
 * the given class.
 */
package com.lanrefen.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeAssemblee {

	public Class<?> value();

}
