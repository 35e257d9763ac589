package com.lanrefen.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ObjUtil {
	/**
	 * Any failure, from reflection or thrown by the target, is printed to stdout and turned into
	 * null. Null is also what a void method returns.
	 */
	public static Object invoke(Method method, Object obj, Object ...args){
		try{
			return method.invoke(obj, args);
		}catch (Exception e) {
			System.out.println("method:" + method + ";  obj:" + obj + "; args:" + args + "/n" + e.toString());
		}
		return null;
	}
	public static Method getParamSetMethod(Class<?> c,String paramName) throws SecurityException, NoSuchFieldException, NoSuchMethodException{
		// getField sees only public fields, including inherited ones. Other names throw
		// NoSuchFieldException.
		Field f = c.getField(paramName);
		return getParamSetMethod(c, paramName, f.getType());
	}
	public static Method getParamSetMethod(Class<?> c,String paramName,Class<?> ... paramTypes) throws SecurityException, NoSuchMethodException{
		// Subtracting 32 upper-cases only a-z, for example 'a' (97) becomes 'A' (65), so "age"
		// becomes "setAge".
		char firstChar = (char)(paramName.charAt(0) - 32);//控制到首字符大写
		String setMethod = "set" + firstChar + paramName.substring(1);
		// Looks only in c itself, not its superclasses, and the parameter types must match
		// exactly.
		return c.getDeclaredMethod(setMethod, paramTypes);
	}
	public static Method getParamGetMethod(Class<?> c,String paramName){
		try {
			String firstChar = (char)(paramName.charAt(0) - 32) + "";//控制到首字符大写
			String method = "get" + firstChar + paramName.substring(1);
			return c.getDeclaredMethod(method);
		} catch (Exception e) {
			// Every lookup failure is rethrown as an unchecked ServiceException.
			throw new ServiceException("Can not find get method for property:",paramName,e.toString());
		}
	}
	public static void setParamValue(Object obj,String fieldName, String paramValue) throws SecurityException, NoSuchMethodException, NoSuchFieldException{
		setParamValue(obj, obj.getClass().getField(fieldName), paramValue);
	}
	/**
	 * String fields get the raw value, even null or blank. Other types are trimmed first, and
	 * blank input skips the setter entirely. Unparseable numbers become 0. A boolean is true only
	 * for "true", ignoring case. For unlisted types value stays null and no setter is called.
	 */
	public static void setParamValue(Object obj,Field field, String paramValue) throws SecurityException, NoSuchMethodException, NoSuchFieldException{
		Object value = null;
		String paramType = field.getType().getName();
		if(paramType.equals("java.lang.String")){
			value = paramValue;
		}else{
			paramValue = org.apache.commons.lang3.StringUtils.trim(paramValue);
			if(org.apache.commons.lang3.StringUtils.isBlank(paramValue)) return;
			if(paramType.equals("int") || paramType.equals("java.lang.Integer") ){
				try {
					value = Integer.parseInt(paramValue);
				} catch (Exception e) {
					value = 0;
				}
			}else if(paramType.equals("float") || paramType.equals("java.lang.Float")){
				try {
					value = Float.parseFloat(paramValue);
				} catch (Exception e) {
					value = 0.0f;
				}
			}else if(paramType.equals("double") || paramType.equals("java.lang.Double")){
				try {
					value = Double.parseDouble(paramValue);
				} catch (Exception e) {
					value = 0.0d;
				}
			}else if(paramType.equals("boolean") || paramType.equals("java.lang.Boolean")){
				value = Boolean.parseBoolean(paramValue);
			}else if(paramType.equals("[Ljava.lang.String;")){
				value = ArrayUtil.tostrs(paramValue);
			}else if(paramType.equals("[I")){
				value = ArrayUtil.toInts(paramValue);
			}else if(paramType.equals("[Z")){
				value = ArrayUtil.toBooleans(paramValue);
			}else if(paramType.equals("[F")){
				value = ArrayUtil.toFloats(paramValue);
			}else if(paramType.equals("[D")){
				value = ArrayUtil.toDoubles(paramValue);
			}
		}
		if(value != null){
			String paramName = field.getName();
			// The setter is looked up with the field's exact type. For an int field that is
			// int.class, and invoke unboxes the Integer.
			Method method = ObjUtil.getParamSetMethod(obj.getClass(), paramName, field.getType());
			ObjUtil.invoke(method, obj, value);
		}
	}
}
