/*
 * Runtime class marker that makes AnnoAssembler scan the class's fields whatever its package.
 */
package com.lanrefen.commons.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnnotationAware {

}
