package com.lanrefen.commons.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Fieldable注解，添加到domain field
 * 
 */
@Retention(RetentionPolicy.RUNTIME) // 注解会在class字节码文件中存在，在运行时可以通过反射获取到
public @interface Fieldable {
	/**
	 * 列名，在数据库中的
	 * @return
	 */
	String column() default "";
	
	/**
	 * 表示该属性是否被索引，默认被索引
	 */
	boolean indexed() default true;
	
	/**
	 * 表示如果该属性被索引，是否需要分词，默认不分词
	 */
	boolean tokenize() default false;
	
	/**
	 * 表示是否将该属性值存储在索引文件中，默认存储在索引文件中
	 */
	boolean stored() default true;
}
