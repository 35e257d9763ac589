/*
 * Static helpers for Java serialization, null-tolerant comparison, array-to-set conversion and
 * sleeping without a checked exception. cloneObject makes a deep copy by writing the object graph
 * to an in-memory byte stream and reading it straight back, while serialize and deserialize expose
 * those two halves separately so the bytes can be kept between calls.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.domain.Entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 通用工具类，依赖收敛的方式，通过地依赖 apache common 下地 jar 包，来实现通用措施
 * 
 */
public class CommonUtils {
	
	private final static Log logger = LogFactory.getLog(CommonUtils.class);

	/**
	 * 对象克隆，通过序列化与反序列化实现深拷贝
	 * 
	 * @param object
	 *            待克隆的实例
	 * @return 克隆后的实例
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T cloneObject(T object) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(object);
			CloseUtils.close(baos);
		} finally {
			CloseUtils.close(out);
		}

		// The input is built from the bytes taken only after the finally block has handed the
		// output stream to CloseUtils.close.
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		ObjectInputStream in = new ObjectInputStream(bais);
		try {
			return (T) in.readObject();
		} finally {
			CloseUtils.close(in);
		}
	}
	
	/**
	 * The call compiles only because Entity is Serializable, so every entity is copied the same
	 * way cloneObject copies any object.
	 */
	public static <T extends Entity> T cloneEntity(T object) throws Exception {
		return cloneObject(object);
	}

	/**
	 * 对象序列化 在依赖相关 jar 包的基础下
	 * 
	 * @param object
	 *            带序列号的实例
	 * @return 序列化后的byte数组
	 * @throws IOException
	 */
	public static <T> byte[] serialize(T object) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(object);
			baos.close();
			return baos.toByteArray();
		} finally {
			CloseUtils.close(out);
		}
	}
	
	/**
	 * 对象反序列化
	 * @param buffer
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(byte[] buffer) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		ObjectInputStream in = new ObjectInputStream(bais);
		try {
			return (T)in.readObject();
		} finally {
			CloseUtils.close(in);
		}		
	}

	/**
	 * 判断 两个对象 是否相同
	 * 
	 * @param x 对象1
	 * @param y 对象2
	 * @return
	 */
	public static boolean equals(Object x, Object y) {
		// Same reference, including both null, gives true; exactly one null gives false; otherwise
		// x.equals(y) decides, so equals(null, null) is true and equals("a", null) is false.
		if (x != y && (x == null || y == null || !x.equals(y)))
			return false;
		else
			return true;
	}
	
	/**
	 * 
	 * <T> asSet. 将指定消息集合转换成 Set 集合.
	 *
	 * @param arrs
	 * @return
	 */
	public static <T>Set<T> asSet(T[] arrs) {
		Set<T> set = new HashSet<T>();
		// A null or empty array yields an empty, mutable HashSet rather than null; duplicates
		// collapse, so {a, a, b} gives two elements.
		if (ArrayUtils.isNotEmpty(arrs)) {
			for (T e : arrs) {
				set.add(e);
			}
		}
		return set;
	}
	
	/**
	 * 
	 * silentSleep. 在当前线程【挂起】指定时间（单位：毫秒）.
	 *
	 * @param millis 指定挂起事件（单位：毫秒）
	 */
	public static void silentSleep(long millis){
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
			// The interrupt is only logged at debug level and the method returns early, so callers
			// cannot tell a short sleep from a full one.
			if (logger.isDebugEnabled()) logger.debug("thread interrupted.",ie);
		}
	}
	
}
