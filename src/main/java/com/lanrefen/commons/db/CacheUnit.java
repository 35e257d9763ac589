/*
 * Pairs one Cachable source with the id-keyed map that Repository fills from it; the constructor
 * starts with an empty ConcurrentHashMap.
 */
package com.lanrefen.commons.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存单元.
 * 将单元同的一个类的数据Map化.
 * 存储的对象是线程安全的.
 */
@Deprecated
public class CacheUnit<E extends Entity> {

	private Cachable<E> dao;

	private Map<String,E> dataMap;

	public CacheUnit(Cachable<E> dao){
		setDao(dao);
		dataMap = new ConcurrentHashMap<String,E>();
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

	/**
	 * Replacing the map detaches any map that Repository callers already hold, so they stop seeing
	 * later refreshes.
	 */
	public void setDataMap(Map<String, E> dataMap) {
		this.dataMap = dataMap;
	}

	

}
