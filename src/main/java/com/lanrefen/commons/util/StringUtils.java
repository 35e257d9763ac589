/*
 * Renders any object as readable text for logging. toString is the entry point and catches every
 * Throwable, returning an empty string on failure. buildString picks a format by type: wrappers
 * and String via String.valueOf, collections, maps and arrays element by element, dates in a fixed
 * pattern, other JDK classes by their own toString. Any other class goes to reflectionBuildString,
 * which reads its fields up the superclass chain and recurses back into buildString. Both share
 * one set of already-entered objects, so a repeat prints (SELF) instead of looping.
 */
package com.lanrefen.commons.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字符串工具类
 * <p>支持将 对象{@link Object} 转换成 字符串
 *
 */
public class StringUtils {
	private final static Log logger = LogFactory.getLog(StringUtils.class);
	/** 定义 基本类型 封装类 */
	private final static Set<Class> PRIMITIVE_CLASS = CommonUtils.asSet(new Class[] { String.class, Integer.class,Short.class, Long.class, Byte.class, Character.class, Boolean.class, Float.class, Double.class });
	/** 定义 域字段 比较器 */
	private final static Comparator<Field> FIELD_NAME_COMPARATOR = new Comparator<Field>() { 
		@Override
		public int compare(Field o1, Field o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};
	/** 换行符 */
	private final static String LINE_SEP = System.getProperty("line.separator");
	
	/** 标记在字段上，转换字符串时忽略该字段 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Ignore {}
	
	/**
	 * 将给定对象转换成 字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String toString(Object obj) {
		String ret = "";
		try{
			// HashSet compares by equals and hashCode, and entries are never removed, so an equal
			// object met again anywhere later, even as a sibling, prints (SELF).
			ret = buildString(obj,new HashSet());//忽略自构件 对象
		}catch(Throwable te){
			logger.error(new StringBuilder("Build Object String failed.").append(ExceptionUtils.getStackTrace(te)).toString());
		}
		return ret;
	}
	/**
	 * 构建 字符串
	 * <p>
	 * <b>注意：该方法对 自循环对象 进行了处理，避免死循环</b><br/>
	 * 
	 * @param obj
	 * @param disabled 已处理过的对象集合，再次遇到时输出 (SELF)
	 * @return
	 */
	private static final String buildString(Object obj, Set disabled) {
		if (obj == null) {
			return "(NULL)";
		}
		if (disabled.contains(obj)) {
			return "(SELF)";
		}
		StringBuilder sb = new StringBuilder();
		Class cls = obj.getClass();
		// Wrapper values are never added to the set, so a repeated value such as "a" still prints
		// in full.
		if (isBasicType(cls)) {
			return String.valueOf(obj);
		} else if (Collection.class.isAssignableFrom(cls)) {
			// Added before iterating, so a collection that contains itself prints (SELF) at that
			// element.
			disabled.add(obj);
			Collection coll = (Collection)obj;
			Iterator i = coll.iterator();
			if (i.hasNext()) {
				sb.append('[');
				while (i.hasNext()) {
					Object e = i.next();
					sb.append(buildString(e, disabled));
					// For a list of 1 and 2 this gives "[1, 2]".
					sb.append(i.hasNext() ? ", " : "]");
				}
			} else {
				sb.append("[]");
			}
		} else if (Map.class.isAssignableFrom(cls)) {
			disabled.add(obj);
			Map map = (Map)obj;
			Iterator i = map.entrySet().iterator();
			if (i.hasNext()) {
				sb.append('{');
				while (i.hasNext()) {
					java.util.Map.Entry e = (java.util.Map.Entry)i.next();
					Object key = e.getKey();
					Object value = e.getValue();
					sb.append(buildString(key, disabled));
					sb.append('=');
					sb.append(buildString(value, disabled));
					sb.append(i.hasNext() ? ", " : "}");
				}
			} else {
				sb.append("{}");
			}
			// A map's text always ends with a line separator.
			sb.append(LINE_SEP);
		} else if (Date.class.isAssignableFrom(cls)) {
			sb.append(DateUtils.dateToString((Date)obj,"yyyy-MM-dd HH:mm:ss"));
		} else if (Calendar.class.isAssignableFrom(cls)) {
			sb.append(DateUtils.dateToString(((Calendar)obj).getTime(),"yyyy-MM-dd HH:mm:ss"));
		} else if (cls.isArray()) {
			disabled.add(obj);
			// Array.getLength and Array.get also handle primitive arrays by boxing, so int[]{1, 2}
			// gives "[1, 2]".
			int arrLen = Array.getLength(obj);
			sb.append('[');
			for (int i = 0; i < arrLen; i++) {
				sb.append(buildString(Array.get(obj, i), disabled));
				if (i < arrLen - 1) {
					sb.append(", ");
				}
			}
			sb.append(']');
		} else if(cls.getName().startsWith("java.") || cls.getName().startsWith("javax.")){
			sb.append(String.valueOf(obj));
		} else {
			disabled.add(obj);
			sb.append(reflectionBuildString(obj,disabled));
		}
		return sb.toString();
	}
	
	private final static String reflectionBuildString(Object obj, Set disabled){
		StringBuilder sb = new StringBuilder();
		Class cls = obj.getClass();
		sb.append("#" + cls.getName()).append(LINE_SEP);
		try {
			// Walks from the runtime class up to Object so inherited fields appear; fields are
			// sorted by name within each class.
			for (; cls != null; cls = cls.getSuperclass()) {
				Field[] fields = cls.getDeclaredFields();
				Arrays.sort(fields, FIELD_NAME_COMPARATOR);
				for (Field field : fields) {
					// Static, transient and @Ignore fields are skipped.
					if (!Modifier.isStatic(field.getModifiers())
							&& !Modifier.isTransient(field.getModifiers()) && field.getAnnotation(Ignore.class) == null) {
						// Makes private fields readable; any failure here drops the whole object's
						// text to the fallback below.
						field.setAccessible(true);
						Object object = field.get(obj);
						// Names are left-padded to 25 characters, so they line up in a
						// right-aligned column; longer names are kept whole.
						sb.append(String.format("%1$25s: ",org.apache.commons.lang3.StringUtils.leftPad(field.getName(),25))).append(buildString(object, disabled)).append(LINE_SEP);
					}
				}
			}
			return sb.toString();
		} catch (Exception e) {
			logger.error("to string raised an exception.",e);
		}
		// Reached only when the field walk threw.
		return "(Exception unexpect)";
	}
	
	private final static boolean isBasicType(Class<?> clazz) {
		return clazz.isPrimitive() || PRIMITIVE_CLASS.contains(clazz);
	}
	
}
