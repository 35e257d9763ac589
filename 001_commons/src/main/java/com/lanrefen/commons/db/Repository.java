package com.lanrefen.commons.db;

import com.lanrefen.commons.util.ServiceAssert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 数据缓存类
 */
public class Repository {

	/**
	 * 所有缓存的dao的list
	 */
	private List<Cachable<?>> daoList = new ArrayList<Cachable<?>>();

	/**
	 * 缓存的daoMap
	 */
	private Map<Class<?>, CacheUnit<?>> daoMap = new ConcurrentHashMap<Class<?>, CacheUnit<?>>();

	/**
	 * setDaoList must be called first. Each dao is registered under its data class, and a later
	 * dao with the same class replaces the earlier one.
	 */
	public <E extends Entity> void init() {
		for (Cachable<?> dao : daoList) {
			daoMap.put(dao.getDataKlass(), new CacheUnit<>(dao));
		}

		// Schedules a full reload at the next 02:00 and then every 24 hours. Started at 01:30, it
		// first runs today at 02:00; started at 14:00, it waits until 02:00 tomorrow. Each call
		// starts another Timer thread, and scheduling errors are swallowed.
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			if (calendar.get(Calendar.HOUR_OF_DAY) >= 2) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			calendar.set(Calendar.HOUR_OF_DAY, 2);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			Timer timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					refreshAll();
				}
			}, calendar.getTime(), 24 * 60 * 60 * 1000);
		} catch (Exception e) {
		}
	}

	/**
	 * 刷新所有缓存的数据表
	 */
	private <E extends Entity> void refreshAll() {
		for (CacheUnit<?> unit : daoMap.values()) {
			@SuppressWarnings("unchecked")
			Cachable<E> dao = (Cachable<E>) unit.getDao();
			Class<E> klass = dao.getDataKlass();
			refresh(klass);
		}
	}

	/**
	 * get entity 的集合
	 */
	public <E extends Entity> Collection<E> fetch(Class<E> c) {
		return fetchMap(c).values();
	}

	/**
	 * get entity 的map
	 */
	public <E extends Entity> Map<String, E> fetchMap(Class<E> c) {
		CacheUnit<E> cacheUnit = getCacheUnit(c);
		Map<String, E> dataMap = cacheUnit.getDataMap();
		// An empty map triggers a full reload, so a table with no rows is read from the dao on
		// every call.
		if (dataMap.size() == 0) {
			refresh(c);
		}
		return dataMap;
	}

	/**
	 * get某个具体对象
	 */
	public <E extends Entity> E get(Class<E> c, String id) {
		CacheUnit<E> cacheUnit = getCacheUnit(c);

		Map<String, E> dataMap = cacheUnit.getDataMap();
		E data = dataMap.get(id);
		if (data == null) {// 单个entity缓存查不到的时候再数据库load
			// A null result is not cached, so an absent id reaches the dao each time.
			data = refresh(c, id);
		}
		return data;
	}

	/**
	 * 刷新某个entity的缓存
	 */
	public <E extends Entity> E refresh(E e) {
		if (e != null) {
			@SuppressWarnings("unchecked")
			CacheUnit<E> cacheUnit = getCacheUnit((Class<E>) e.getClass());

			Map<String, E> dataMap = cacheUnit.getDataMap();
			dataMap.put(e.getId(), e);
		}
		return e;
	}

	/**
	 * 刷新某个entity的缓存
	 */
	public <E extends Entity> E refresh(Class<E> c, String id) {

		CacheUnit<E> cacheUnit = getCacheUnit(c);

		E e = cacheUnit.getDao().load(id);
		if (e != null) {
			Map<String, E> dataMap = cacheUnit.getDataMap();
			dataMap.put(id, e);
		}
		return e;
	}

	/**
	 * 刷新某个dao的缓存
	 */
	public <E extends Entity> Map<String, E> refresh(Class<E> c) {
		CacheUnit<E> cacheUnit = getCacheUnit(c);

		Map<String, E> dataMap = cacheUnit.getDataMap();
		dataMap.clear();
		List<E> dataList = cacheUnit.getDao().fetch();
		dataMap.putAll(convert(dataList));
		// The callback runs after the map is refilled. Its exceptions are printed and do not fail
		// the refresh.
		if (cacheUnit.getDao() instanceof Callback) {
			try {
				Callback callback = (Callback) cacheUnit.getDao();
				callback.callback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dataMap;
	}

	/**
	 * entity list 转map
	 */
	private <E extends Entity, T extends Cachable<E>> Map<String, E> convert(List<E> fetchData) {
		Map<String, E> dataMap = new ConcurrentHashMap<String, E>();
		if (CollectionUtils.isNotEmpty(fetchData)) {
			for (E e : fetchData) {
				// Entities are keyed by getId; with duplicate ids the later one wins.
				dataMap.put(e.getId(), e);
			}
			return dataMap;
		} else {
			return dataMap;
		}
	}

	/**
	 * get出某个dao对应的cacheUnit
	 */
	private <E extends Entity> CacheUnit<E> getCacheUnit(Class<E> c) {
		@SuppressWarnings("unchecked")
		CacheUnit<E> cacheUnit = (CacheUnit<E>) daoMap.get(c);
		// Fails through ServiceAssert when the class has no registered dao.
		ServiceAssert.isNotNull(cacheUnit, 100501, "Can not get CacheUnit, arrcoding entity:", c.toString());
		return cacheUnit;
	}

	public <E extends Entity> void setDaoList(List<Cachable<?>> daoList) {
		this.daoList = daoList;
	}

}
