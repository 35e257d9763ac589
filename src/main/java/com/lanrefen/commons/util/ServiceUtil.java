/*
 * Spring bean factory post-processor that keeps the factory in a static field so static code can
 * look up beans, caching each lookup in a shared map keyed by class or bean id. The factory is
 * null until postProcessBeanFactory runs, so every lookup needs the Spring context to have reached
 * that point. A getOrder of Integer.MIN_VALUE gives it the highest precedence among ordered
 * post-processors.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.db.ErrorCode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;

/**
 * 该类直接注册在spring中，持有BeanFactory并缓存查找到的service
 */
public class ServiceUtil implements BeanFactoryPostProcessor, PriorityOrdered, Ordered {

	private static ConfigurableListableBeanFactory factory = null;

	private static Map<Object, Object> serviceMap = new ConcurrentHashMap<Object, Object>(30);

	public static <T> T getBean(Class<T> c) {
		// Goes straight to the factory without using or filling the cache.
		return factory.getBean(c);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(Class<T> c) {

		Object obj = serviceMap.get(c);
		if (obj == null) {
			try {
				// A missing bean is swallowed here so the code below can throw the uniform
				// SERVICE_NOT_FOUND error.
				obj = factory.getBean(c);
				// 缓存service
				serviceMap.put(c, obj);
			} catch (NoSuchBeanDefinitionException e) {

			}
		}

		if (obj == null) {
			throw new ServiceException(ErrorCode.SERVICE_NOT_FOUND,
					new StringBuilder("Service can not find ! serached bean[").append(c.getSimpleName()).append("]!").toString());
		}

		return (T) obj;

	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(String beanId) {

		Object obj = serviceMap.get(beanId);
		if (obj == null) {
			try {
				obj = factory.getBean(beanId);
				// 缓存service
				serviceMap.put(beanId, obj);
			} catch (NoSuchBeanDefinitionException e) {

			}
		}

		if (obj == null) {
			// Second try with the first character shifted by 32, e.g. "UserService" becomes
			// "userService"; a hit is cached under the adjusted id, and the error below reports
			// that id.
			beanId = new StringBuilder("").append((char) (beanId.charAt(0) + 32)).append(beanId.substring(1)).toString();
			try {
				obj = factory.getBean(beanId);
				// 缓存service
				serviceMap.put(beanId, obj);
			} catch (NoSuchBeanDefinitionException e) {

			}
		}

		if (obj == null) {
			throw new ServiceException(ErrorCode.SERVICE_NOT_FOUND,
					new StringBuilder("Service can not find ! serached beanID[").append(beanId).append("]!").toString());
		}

		return (T) obj;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getService(String beanId , boolean isThrowException) {

		Object obj = serviceMap.get(beanId);
		if (obj == null) {
			try {
				obj = factory.getBean(beanId);
				// 缓存service
				serviceMap.put(beanId, obj);
			} catch (NoSuchBeanDefinitionException e) {

			}
		}

		if (obj == null) {
			beanId = new StringBuilder("").append((char) (beanId.charAt(0) + 32)).append(beanId.substring(1)).toString();
			try {
				obj = factory.getBean(beanId);
				// 缓存service
				serviceMap.put(beanId, obj);
			} catch (NoSuchBeanDefinitionException e) {

			}
		}

		// With isThrowException false a missing bean yields null instead of an exception.
		if (obj == null && isThrowException ) {
			throw new ServiceException(ErrorCode.SERVICE_NOT_FOUND,
					new StringBuilder("Service can not find ! serached beanID[").append(beanId).append("]!").toString());
		}

		return (T) obj;
	}


	public static <T> void registService(Class<T> c, Object obj) {
		String beanId = c.getSimpleName();
		// The duplicate check covers only this cache, keyed by the class's simple name; on success
		// the object is also registered in the factory as a singleton under that name.
		Object service = serviceMap.get(beanId);
		if (service == null) {
			serviceMap.put(beanId, obj);
			factory.registerSingleton(beanId, obj);
			return;
		}

		throw new ServiceException("Service has exists!");
	}

	@Override
	public int getOrder() {
		return Integer.MIN_VALUE;
	}

	
	
	

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {

		factory = beanFactory;
	}

}
