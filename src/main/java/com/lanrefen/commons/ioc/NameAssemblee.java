/*
 * Runtime class marker naming the key under which AnnoAssembler injects this bean into NameAware
 * fields.
 */
package com.lanrefen.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NameAssemblee {

	public String value();

}
