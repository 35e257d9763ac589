/*
 * Collects the classes of a package and its sub-packages from the class path. getClasses asks the
 * context class loader for every location of the package path, then either walks a folder
 * recursively or lists a jar's entries. Both paths pass fully qualified names to addClass, which
 * appends to the one shared result list.
 */
package com.lanrefen.commons.util;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package on the class path.
 */
public class ClassUtil {

	/**
	 * The classes of the package and of its sub-packages, from folders and jar files alike.
	 * A class that fails to load is logged and left out.
	 */
	public static <E> List<Class<E>> getClasses(String packageName) {
		List<Class<E>> classList = new ArrayList<Class<E>>();
		// "com.a.b" becomes "com/a/b", the form that resource lookups and jar entry names use.
		String packagePath = packageName.replace('.', '/');
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Enumeration<URL> urls = loader.getResources(packagePath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					findInFolder(loader, packageName, new File(url.toURI()), classList);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					findInJar(loader, packagePath, jar, classList);
				}
			}
		} catch (Exception e) {
			// Any I/O or URI failure ends the whole scan, and the classes collected so far are
			// dropped.
			throw new ServiceException(e, "getClasses fail,", packageName);
		}
		return classList;
	}

	private static <E> void findInFolder(ClassLoader loader, String packageName, File folder, List<Class<E>> classList) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				findInFolder(loader, packageName + "." + name, file, classList);
			} else if (name.endsWith(".class")) {
				// Six is the length of ".class", so "Foo.class" in package "com.a" gives
				// "com.a.Foo".
				addClass(loader, packageName + "." + name.substring(0, name.length() - 6), classList);
			}
		}
	}

	private static <E> void findInJar(ClassLoader loader, String packagePath, JarFile jar, List<Class<E>> classList) {
		String prefix = packagePath + "/";
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String name = entries.nextElement().getName();
			// Entries in deeper directories also match the prefix, which brings in sub-packages.
			if (name.startsWith(prefix) && name.endsWith(".class")) {
				addClass(loader, name.substring(0, name.length() - 6).replace('/', '.'), classList);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <E> void addClass(ClassLoader loader, String className, List<Class<E>> classList) {
		try {
			// The false argument skips static initializers, so scanning runs no class code.
			classList.add((Class<E>) Class.forName(className, false, loader));
		} catch (Throwable e) {
			// Throwable is caught so that a linkage error in one class does not stop the scan.
			LogUtil.error("load class fail:", className, e.toString());
		}
	}

}
