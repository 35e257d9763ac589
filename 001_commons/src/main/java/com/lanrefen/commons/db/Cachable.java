package com.lanrefen.commons.db;

import java.util.List;

/**
 * Source a CacheUnit reads from; load looks up one entity by the given id.
 */
public interface Cachable<E extends Entity> {

	List<E> fetch();

	E load(String id);
	
	Class<E> getDataKlass();
}
