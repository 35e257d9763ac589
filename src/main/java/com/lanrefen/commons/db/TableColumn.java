/*
 * A runtime-visible annotation that carries a column's display text, index and column name, each
 * with a default.
 */
package com.lanrefen.commons.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 保存数据表列信息的注解
 * 
 */
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TableColumn {
	
	public String display() default "";
	public int index() default 0;
	public String column() default "";

}
