/*
 * Rewires Spring bean definitions by annotation at definition time. It collects fields marked
 * NameAware or TypeAware in scanned classes, inherited fields included, and records classes marked
 * NameAssemblee or TypeAssemblee as targets. NameAwareDefinition and TypeAwareDefinition beans
 * then add or override targets. Each collected field then gets a property value referring to the
 * target bean for its key, and Spring injects that bean through the property named after the
 * field. A field whose key has no target is left as it is.
 */
package com.lanrefen.commons.ioc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.core.PriorityOrdered;

public class AnnoAssembler implements BeanFactoryPostProcessor, PriorityOrdered {

	/**
	 * Integer.MIN_VALUE puts this first among PriorityOrdered post-processors, so later processors
	 * already see the added property values.
	 */
	private int order = Integer.MIN_VALUE;

	/**
	 * Class-name prefixes; a bean whose class name starts with one has its fields scanned even
	 * without AnnotationAware.
	 */
	private List<String> scanPackages;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		try {
			Map<Class<?>, List<AwareObject>> typeMap = new HashMap<Class<?>, List<AwareObject>>();
			Map<String, List<AwareObject>> nameMap = new HashMap<String, List<AwareObject>>();
			Map<Class<?>, RuntimeBeanReference> typeTarget = new HashMap<Class<?>, RuntimeBeanReference>();
			Map<String, RuntimeBeanReference> nameTarget = new HashMap<String, RuntimeBeanReference>();

			String[] beanNames = beanFactory.getBeanDefinitionNames();
			if (!ArrayUtils.isEmpty(beanNames)) {
				for (String beanName : beanNames) {
					BeanDefinition bdf = beanFactory.getBeanDefinition(beanName);
					// A bean made by a factory bean's method names no class, and is left as it is.
					if (bdf.getBeanClassName() == null)
						continue;
					// The factory's class loader lets the annotations be read before any instance
					// exists.
					Class<?> beanClazz = beanFactory.getBeanClassLoader().loadClass(bdf.getBeanClassName());
					analyseAwarable(beanClazz, bdf, typeMap, nameMap);

					RuntimeBeanReference rbf = new RuntimeBeanReference(beanName);
					// Every bean, scanned or not, can act as a target through its class-level
					// annotations.
					analyseTypeAssemblee(beanClazz, rbf, typeTarget);
					analyseNameAssemblee(beanClazz, rbf, nameTarget);
				}
			}
			// With false, false the lookup covers only singletons and forces no eager
			// initialisation, but getBean then builds these beans now. Their entries are put after
			// the class annotations, so they win for the same key.
			beanNames = beanFactory.getBeanNamesForType(TypeAwareDefinition.class, false, false);
			if (!ArrayUtils.isEmpty(beanNames)) {
				for (String beanName : beanNames) {
					TypeAwareDefinition tad = (TypeAwareDefinition) beanFactory.getBean(beanName);
					typeTarget.put(tad.getType(), new RuntimeBeanReference(tad.getSourceReference()));
				}
			}
			beanNames = beanFactory.getBeanNamesForType(NameAwareDefinition.class, false, false);
			if (!ArrayUtils.isEmpty(beanNames)) {
				for (String beanName : beanNames) {
					NameAwareDefinition nad = (NameAwareDefinition) beanFactory.getBean(beanName);
					nameTarget.put(nad.getName(), new RuntimeBeanReference(nad.getSourceReference()));
				}
			}

			for (Map.Entry<Class<?>, List<AwareObject>> te : typeMap.entrySet()) {
				RuntimeBeanReference rbf = typeTarget.get(te.getKey());
				// With no target for a key, its fields keep whatever wiring they already have.
				if (rbf == null)
					continue;
				for (AwareObject ao : te.getValue()) {
					// A RuntimeBeanReference lets Spring resolve the target by bean name when it
					// populates the property.
					ao.getBeanDefinition().getPropertyValues().addPropertyValue(ao.getPropertyName(), rbf);
				}
			}

			for (Map.Entry<String, List<AwareObject>> te : nameMap.entrySet()) {
				RuntimeBeanReference rbf = nameTarget.get(te.getKey());
				if (rbf == null)
					continue;
				for (AwareObject ao : te.getValue()) {
					ao.getBeanDefinition().getPropertyValues().addPropertyValue(ao.getPropertyName(), rbf);
				}
			}

		} catch (Exception e) {
			// Any failure, such as a class that cannot be loaded, stops context startup as a
			// FatalBeanException.
			throw new FatalBeanException(e.getMessage(), e);
		}
	}

	private boolean requireScan(Class<?> beanClazz) {
		if (beanClazz.getAnnotation(AnnotationAware.class) != null)
			return true;
		String className = beanClazz.getName();
		if (!CollectionUtils.isEmpty(scanPackages)) {
			for (String packageName : scanPackages) {
				// This is a plain prefix test, so "com.a" also matches classes in "com.ab".
				if (className.startsWith(packageName))
					return true;
			}
		}
		return false;
	}

	private void analyseAwarable(Class<?> beanClazz, BeanDefinition bdf, Map<Class<?>, List<AwareObject>> typeMap,
			Map<String, List<AwareObject>> nameMap) throws Exception {
		if (!requireScan(beanClazz))
			return;
		Class<?> currentClazz = beanClazz;
		// Climbs to Object so superclass fields are collected too, each registered under this
		// bean's definition.
		while (!Object.class.equals(currentClazz)) {
			Field[] fields = currentClazz.getDeclaredFields();
			if (!ArrayUtils.isEmpty(fields)) {
				for (Field field : fields) {
					NameAware na = field.getAnnotation(NameAware.class);
					if (na != null) {
						List<AwareObject> bdfList = nameMap.get(na.value());
						if (bdfList == null) {
							bdfList = new ArrayList<AwareObject>();
							nameMap.put(na.value(), bdfList);
						}
						bdfList.add(new AwareObject(field.getName(), bdf));
					}
					// A field carrying both annotations is registered in both maps and may be set
					// twice.
					TypeAware ta = field.getAnnotation(TypeAware.class);
					if (ta != null) {
						List<AwareObject> bdfList = typeMap.get(ta.value());
						if (bdfList == null) {
							bdfList = new ArrayList<AwareObject>();
							typeMap.put(ta.value(), bdfList);
						}
						bdfList.add(new AwareObject(field.getName(), bdf));
					}
				}
			}
			currentClazz = currentClazz.getSuperclass();
		}
	}

	private void analyseTypeAssemblee(Class<?> beanClazz, RuntimeBeanReference rbf,
			Map<Class<?>, RuntimeBeanReference> typeTarget) {
		TypeAssemblee ta = beanClazz.getAnnotation(TypeAssemblee.class);
		// When several classes name the same type, the last definition visited wins; NameAssemblee
		// works the same way.
		if (ta != null)
			typeTarget.put(ta.value(), rbf);
	}

	private void analyseNameAssemblee(Class<?> beanClazz, RuntimeBeanReference rbf,
			Map<String, RuntimeBeanReference> nameTarget) {
		NameAssemblee na = beanClazz.getAnnotation(NameAssemblee.class);
		if (na != null)
			nameTarget.put(na.value(), rbf);
	}

	public void setScanPackages(List<String> scanPackages) {
		this.scanPackages = scanPackages;
	}

	private static class AwareObject {

		private String propertyName;

		private BeanDefinition beanDefinition;

		AwareObject(String propertyName, BeanDefinition beanDefinition) {
			this.propertyName = propertyName;
			this.beanDefinition = beanDefinition;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public BeanDefinition getBeanDefinition() {
			return beanDefinition;
		}

	}

}
