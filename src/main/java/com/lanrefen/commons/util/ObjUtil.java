/*
 * Reflection helpers that read and write bean properties by the getX/setX naming convention,
 * turning string input into typed values before calling setters. Calls go through reflectasm
 * MethodAccess objects cached per class, while setter and getter names are cached per property
 * name and field lists per class. setParamValue relies on getAllFields having filled the field
 * cache, which getField does first.
 */
package com.lanrefen.commons.util;

import com.esotericsoftware.reflectasm.MethodAccess;
import com.lanrefen.commons.domain.Entity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * All caches here are static ConcurrentHashMaps, so callers on several threads may fill them.
 * They are filled lazily on first use and never evicted.
 */
public class ObjUtil {

	@Deprecated
	public static Object invoke(Method method, Object obj, Object... args) {

		try {
			return method.invoke(obj, args);
		} catch (Exception e) {
			// Reflection failures are rethrown unchecked with code -1, keeping the method, target
			// and arguments in the message.
			throw new ServiceException(-1, "method:" + method + ";  obj:" + obj + "; args:" + args + "/n" + e.toString(),e);
		}
	}

	@Deprecated
	public static Object invoke(String method, Object obj, Object... args) {

		try {
			return invokeFast(method, obj, args);
		} catch (Exception e) {
			throw new ServiceException(-1, "method:" + method + ";  obj:" + obj + "; args:" + args + "/n" + e.toString(), e);
		}
	}

	/**
	 * getField sees only public fields, inherited ones included, and the field's type becomes the
	 * setter's parameter type.
	 */
	public static Method getParamSetMethod(Class<?> c,String paramName) throws SecurityException, NoSuchFieldException, NoSuchMethodException{
		Field f = c.getField(paramName);
		return getParamSetMethod(c, paramName, f.getType());
	}
	public static Method getParamSetMethod(Class<?> c,String paramName,Class<?> ... paramTypes) throws SecurityException, NoSuchMethodException{
		// Subtracting 32 turns a lowercase ASCII first letter into uppercase, e.g. "name" gives
		// 'N' and "setName"; getDeclaredMethod then searches only c itself, not its superclasses.
		char firstChar = (char)(paramName.charAt(0) - 32);//控制到首字符大写
		String setMethod = "set" + firstChar + paramName.substring(1);
		return c.getDeclaredMethod(setMethod, paramTypes);
	}
	public static Method getParamGetMethod(Class<?> c,String paramName){
		try {
			String firstChar = (char)(paramName.charAt(0) - 32) + "";//控制到首字符大写
			String method = "get" + firstChar + paramName.substring(1);
			return c.getDeclaredMethod(method);
		} catch (Exception e) {
			// Any lookup failure, including a missing getter, becomes a ServiceException naming
			// the property.
			throw new ServiceException("Can not find get method for property:",paramName,e.toString());
		}
	}

	public static <E> List<Class<E>> getClassList(List<String> packageList) {

		// Classes from all packages are concatenated in list order, and duplicates across packages
		// are kept.
		List<Class<E>> classList = new ArrayList<Class<E>>();
		for (String packageName : packageList) {
			List<Class<E>> list = ClassUtil.getClasses(packageName);
			classList.addAll(list);
		}
		return classList;
	}

	/**
	 * 通过reflectasm按方法名调用对象方法
	 */
	public static Object invokeFast(String methodName, Object obj, Object... args) {

		MethodAccess invoker = getMethodAccess(obj.getClass());

		// An empty or null argument array selects the no-argument invoke overload; in both
		// branches the method is found by name through the cached MethodAccess.
		if (ArrayUtils.isEmpty(args))
			return invoker.invoke(obj, methodName);

		return invoker.invoke(obj, methodName, args);
	}

	private static final Map<Class<?>, MethodAccess> invokerMap = new ConcurrentHashMap<Class<?>, MethodAccess>();

	private static MethodAccess getMethodAccess(Class<?> klass) {

		MethodAccess invoker = invokerMap.get(klass);
		if (invoker == null) {
			invoker = MethodAccess.get(klass);
			invokerMap.put(klass, invoker);
		}

		return invoker;
	}

	/**
	 * Keyed by property name alone, so all classes share one entry per name, e.g. "age" maps to
	 * "setAge".
	 */
	private static Map<String, String> setterMap = new ConcurrentHashMap<String, String>();

	private static String getParamSetMethodName(String param) {
		String method = setterMap.get(param);

		if (method == null) {
			StringBuilder sb = new StringBuilder(50);
			sb.append("set").append((char) (param.charAt(0) - 32)).append(param.substring(1));
			method = sb.toString();
			setterMap.put(param, method);
		}
		return method;
	}

	private static Map<String, String> getterMap = new ConcurrentHashMap<String, String>();

	public static String getParamGetMethodName(String param) {
		String method = getterMap.get(param);

		if (method == null) {
			StringBuilder sb = new StringBuilder(50);
			sb.append("get").append((char) (param.charAt(0) - 32)).append(param.substring(1));
			method = sb.toString();
			getterMap.put(param, method);
		}
		return method;
	}

	/**
	 * 约定使用set+fieldName 作为set方法名称
	 */
	public static void setParamValue(Object obj, String fieldName, String paramValue) throws SecurityException, NoSuchMethodException, NoSuchFieldException {
		setParamValue(obj, getField(obj.getClass(), fieldName), paramValue);
	}

	private static Field getField(Class<?> clazz, String fieldName) throws NoSuchFieldException, SecurityException {

		// Called for its side effect of filling fieldMap for clazz, so the lookup that follows
		// always finds the class entry.
		getAllFields(clazz);
		return fieldMap.get(clazz).get(fieldName);
	}

	public static void setParamValue(Object obj, Field field, String paramValue) throws SecurityException, NoSuchMethodException, NoSuchFieldException {

		Object value = null;
		String paramType = field.getType().getName();

		// Strings go to the setter untouched, so null or blank text still reaches it.
		if (paramType.equals("java.lang.String")) {
			value = paramValue;
		} else {

			// 去空格为null直接返回
			paramValue = org.apache.commons.lang3.StringUtils.trim(paramValue);
			// For every other type, blank input after trimming leaves the property unchanged by
			// returning before any setter call.
			if (org.apache.commons.lang3.StringUtils.isBlank(paramValue))
				return;

			if (paramType.equals("int") || paramType.equals("java.lang.Integer")) {

				try {
					value = Integer.parseInt(paramValue);
				} catch (Exception e) {
					// Unparseable numbers fall back to zero instead of failing, e.g. "12a" sets 0.
					value = 0;
				}

			} else if (paramType.equals("long") || paramType.equals("java.lang.Long")) {
				try {
					value = Long.parseLong(paramValue);
				} catch (Exception e) {
					value = 0l;
				}

			} else if (paramType.equals("float") || paramType.equals("java.lang.Float")) {

				try {
					value = Float.parseFloat(paramValue);
				} catch (Exception e) {
					value = 0f;
				}

			} else if (paramType.equals("double") || paramType.equals("java.lang.Double")) {
				try {
					value = Double.parseDouble(paramValue);
				} catch (Exception e) {
					value = 0d;
				}

			} else if (paramType.equals("boolean") || paramType.equals("java.lang.Boolean")) {
				// Only "true", ignoring case, gives true; any other text gives false.
				value = Boolean.parseBoolean(paramValue);
			}

			else if (paramType.equals("[Ljava.lang.String;")) {
				value = ArrayUtil.tostrs(paramValue);
			}

			else if (paramType.equals("[I")) {
				value = ArrayUtil.toInts(paramValue);
			}

			else if (paramType.equals("[Z")) {
				value = ArrayUtil.toBooleans(paramValue);
			}

			else if (paramType.equals("[F")) {
				value = ArrayUtil.toFloats(paramValue);
			}

			else if (paramType.equals("[D")) {
				value = ArrayUtil.toDoubles(paramValue);
			}
		}

		// Types not listed above leave value null, so no setter is called for them.
		if (value != null) {

			String paramName = field.getName();
			String method = getParamSetMethodName(paramName);

			invokeFast(method, obj, value);
		}

	}

	/**
	 * 约定使用get+fieldName 作为get方法名称
	 */
	public static Object getParamValue(Object obj, String fieldName) {
		try {
			String method = getParamGetMethodName(fieldName);
			return invokeFast(method, obj);
		} catch (Exception e) {
			// Failures, including a missing getter, are rethrown with code 800120, the class name
			// and the field name.
			throw new ServiceException(800120, e,"getParamValue fail,", obj.getClass().getName(), fieldName);
		}
	}

	private static Map<Class<?>, Entity> entityMap = new ConcurrentHashMap<Class<?>, Entity>();

	/**
	 * 该函数在单线程环境下线程安全；
	 */
	public static Entity clone(Class<?> klass) {

		// One prototype per class is built with the no-argument constructor and kept; each call
		// returns that prototype's clone(), so the result depends on how the Entity implements
		// cloning.
		Entity entry = entityMap.get(klass);
		if (entry == null) {
			try {
				entry = (Entity) klass.newInstance();
			} catch (Exception e) {
				throw new ServiceException(e, "Can not create Object :", klass.toString());
			}
			entityMap.put(klass, entry);
		}

		return entry.clone();
	}

	/**
	 * 生成实体对象；
	 */
	public static <T> T newInstance(Class<T> klass) {

		try {
			return klass.newInstance();
		} catch (Exception e) {
			throw new ServiceException(e, "newInstance class failed,", klass.toString());
		}

	}

	private static Map<Class<?>, Map<String, Field>> fieldMap = new ConcurrentHashMap<Class<?>, Map<String, Field>>();

	/**
	 * 取得class下的所有字段域
	 * 
	 * @param c
	 * @return
	 */
	public static Collection<Field> getAllFields(Class<?> c) {

		Map<String, Field> map = fieldMap.get(c);
		if (map == null) {

			map = new HashMap<String, Field>();
			Class<?> newClass = c;
			// Walks from c up to Object, gathering declared fields of all visibilities; when a
			// name repeats, the field found higher in the hierarchy replaces the earlier entry
			// because it is put later.
			while (!Object.class.equals(newClass)) {
				for (Field f : newClass.getDeclaredFields())

					map.put(f.getName(), f);
				newClass = newClass.getSuperclass();
			}

			fieldMap.put(c, map);
		}

		// Returns a view of the cached map's values.
		return map.values();
	}

}
