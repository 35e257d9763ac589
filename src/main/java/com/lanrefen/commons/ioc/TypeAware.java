/*
 * Runtime field marker; AnnoAssembler sets this field's property to the target registered for the
 * class.
 */
package com.lanrefen.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TypeAware {

	public Class<?> value();

}
