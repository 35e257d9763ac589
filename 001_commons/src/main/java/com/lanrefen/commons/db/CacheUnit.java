package com.lanrefen.commons.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pairs a Cachable source with a String-keyed map. The default ConcurrentHashMap rejects null keys
 * and values; setDataMap may swap in any map.
 */
public class CacheUnit<E extends Entity> {
	
	private Cachable<E> dao;
	private Map<String, E> dataMap;
	
	public CacheUnit(Cachable<E> dao) {
		setDao(dao);
		dataMap = new ConcurrentHashMap<String, E>();
	}

	public Cachable<E> getDao() {
		return dao;
	}

	public void setDao(Cachable<E> dao) {
		this.dao = dao;
	}

	public Map<String, E> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, E> dataMap) {
		this.dataMap = dataMap;
	}
}
