/*
 * Runtime field marker; AnnoAssembler sets this field's property to the target registered under
 * value.
 */
package com.lanrefen.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NameAware {

	public String value();

}
