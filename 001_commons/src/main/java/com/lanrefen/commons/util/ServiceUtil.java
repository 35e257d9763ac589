package com.lanrefen.commons.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.PriorityOrdered;

/**
 * 
 * Service 的管理类,提供全局获取Service,由于Service是单例,所有功能性依赖的类都可以Service来方式来扩展
 * <p>
 * <b>以免过度的工具类。</b>
 *
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ServiceUtil implements BeanFactoryPostProcessor,PriorityOrdered{
	// Set only by postProcessBeanFactory. Until then, any lookup that misses serviceMap throws
	// NullPointerException.
	private static ConfigurableListableBeanFactory factory = null;
	private static Map<Object,Object> serviceMap = new ConcurrentHashMap<Object, Object>(30);
	public static <T> T getService(Class<T> c){
		// The bean id is the simple class name, for example UserService gives "UserService".
		// getService then also tries "userService".
		String beanId = c.getSimpleName();
		return getService(beanId);
	}
	public static <T> T getService(String beanId){
		Object obj = serviceMap.get(beanId);
		if(obj == null){
			try {
				obj = factory.getBean(beanId);
				// A missing bean is swallowed here so that the lower-case fallback below can run.
				serviceMap.put(beanId,obj);
			} catch (NoSuchBeanDefinitionException e) {}
		}
		// 针对解决 beanId 使用大写的处理
		if(obj == null){
			char firstChar = beanId.charAt(0);
			// Adding 32 lower-cases only A-Z, for example 'U' (85) becomes 'u' (117).
			firstChar = (char)(firstChar + 32);//控制到首字符小写
			beanId = firstChar + beanId.substring(1);
			try {
				obj = factory.getBean(beanId);
				serviceMap.put(beanId,obj);
			} catch (NoSuchBeanDefinitionException e) {}
		}
		// The message shows the lower-cased id, because beanId was reassigned above.
		if(obj == null) throw new ServiceException("Service can not find ! serached beanID[" + beanId + "]!");
		return (T)obj;
	}
	public static <T> void registService(Class<T> c,Object obj){
		String beanId = c.getSimpleName();
		// A second registration under the same simple name throws. Otherwise the object goes into
		// both the cache and the Spring factory.
		Object service = serviceMap.get(beanId);
		if(service == null){
			serviceMap.put(beanId, obj);
			factory.registerSingleton(beanId, obj);
		}else{
			throw new ServiceException("Service has exists!");
		}
	}

	@Override
	public int getOrder() {
		// As PriorityOrdered with order 0, this runs among the first post-processors, so factory
		// is set early.
		return 0;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		ServiceUtil.factory = (ConfigurableListableBeanFactory)beanFactory;
	}
}
