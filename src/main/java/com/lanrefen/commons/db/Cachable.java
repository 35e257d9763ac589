/*
 * Data source for Repository: fetch loads every row, load one by id, getDataKlass names the class.
 */
package com.lanrefen.commons.db;

import java.util.List;

@Deprecated
public interface Cachable<E extends Entity> {
	
	List<E> fetch();

	E load(String id);
	
	Class<E> getDataKlass();
}
