/*
 * Keeps an in-memory, id-keyed copy of each registered entity class, loaded through its Cachable
 * source. setDaoList must come before init, which builds one CacheUnit per class and starts a
 * daemon timer that reloads every class at 03:00 each day. Reads load lazily: an empty map
 * triggers a full refresh and a missing id a single load. Every path reaches a class's data
 * through getCacheUnit.
 */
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 内存数据仓库bean.
 * 每天凌晨3点同步数据表和java对象到内存数据.
 * 对外提供数据的查询与刷新服务.
 *
 */
@Deprecated
public class Repository<E extends Entity>{
	
	private static final Log logger = LogFactory.getLog(Repository.class);

	/**
	 * Read only by init, so a later setDaoList takes effect only on the next init.
	 */
	private List<Cachable<E>> daoList = new ArrayList<Cachable<E>>();
	
	private Map<Class<E>, CacheUnit<E>> daoMap = new ConcurrentHashMap<Class<E>, CacheUnit<E>>();

	private Timer timer;

	public void init(){
		// 绑定定时任务,定时从数据库刷新信息至内存
		for(Cachable<E> dao : daoList){
			// Two sources reporting the same class leave only the later one registered.
			daoMap.put(dao.getDataKlass(), new CacheUnit<E>(dao));
		}
		schedule();
	}

	private void schedule(){
		int hourPoint = 3;
		int minutePoint = 0;
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Example: init at 02:30 schedules today 03:00:00; init at 03:00 or 15:00 schedules
			// tomorrow 03:00:00.
			if(calendar.get(Calendar.HOUR_OF_DAY) >= hourPoint)
				calendar.add(Calendar.DATE, 1);// 已过指定时间则从次日开始执行
			calendar.set(Calendar.HOUR_OF_DAY, hourPoint);
			calendar.set(Calendar.MINUTE, minutePoint);
			calendar.set(Calendar.SECOND, 0);

			// A daemon thread, so it does not keep the JVM running; a second init replaces the
			// first timer.
			if(timer != null)
				timer.cancel();
			timer = new Timer(true);
			// Runs repeat every 86,400,000 ms (24 h) from that first start.
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run(){
					refreshAll(); // 执行任务
				}
			}, calendar.getTime(), 24 * 60 * 60 * 1000);
		} catch (Exception e){
			// A failure here is printed and not rethrown, so init still returns normally.
			e.printStackTrace();
		}
	}

	private void refreshAll(){
		if(logger.isInfoEnabled())
			logger.info("Repository.refreshAll,start...");
		
		// Classes are reloaded one after another, each through refresh(Class).
		// A failing class is logged and skipped, so the timer thread lives on for the next day.
		for(CacheUnit<E> unit : daoMap.values()){
			Cachable<E> dao = unit.getDao();
			Class<E> klass = dao.getDataKlass();
			try{
				refresh(klass);
			} catch (Exception e){
				logger.error(new StringBuilder("Repository.refresh class:").append(klass.getCanonicalName()).append(" fail").toString(), e);
			}
		}
		if(logger.isInfoEnabled())
			logger.info("Repository.refreshAll,end...");
	}



	public Collection<E> fetch(Class<E> c) {
		return fetchMap(c).values();
	}

	public Map<String, E> fetchMap(Class<E> c) {
		CacheUnit<E> cacheUnit = getCacheUnit(c);
		Map<String, E> dataMap = cacheUnit.getDataMap();
		// An empty map, whether never loaded or fetched empty, triggers a full reload, so a source
		// that returns nothing is fetched on every call. The same map instance is filled in place
		// and then returned.
		if(dataMap.size() == 0)
			refresh(c);
		return dataMap;
	}

	public E get(Class<E> c, String id){
		CacheUnit<E> cacheUnit = getCacheUnit(c);
		Map<String, E> dataMap = cacheUnit.getDataMap();
		E data = dataMap.get(id);
		// A null load result is not cached, so each lookup of an absent id reaches the source
		// again.
		if(data==null)
			data = refresh(c, id);
		return data;
	}


	/**
	 * 刷新某一个指定对象.
	 * 注意:与Cachable.load方法有区别.此处是对整个仓库的刷新方法.另外此处能够返回刷新后的对象.
	 * @param e 
	 * @return 刷新后的对象
	 */
	public E refresh(E e) {
		if(e!=null){
			// The unit is chosen by the object's runtime class, so an instance of an unregistered
			// subclass does not find its parent's unit.
			@SuppressWarnings("unchecked")
			CacheUnit<E> cacheUnit = getCacheUnit((Class<E>)e.getClass());
			Map<String, E> dataMap = cacheUnit.getDataMap();
			// Stored as given, replacing any entry with the same id, without calling the source.
			dataMap.put(e.getId(), e);
		}
		return e;
	}
	
	public E refresh(Class<E> c, String id){
		CacheUnit<E> cacheUnit = getCacheUnit(c);
		E e = cacheUnit.getDao().load(id);
		if(e!=null){
			Map<String, E> dataMap = cacheUnit.getDataMap();
			// Stored under the requested id, not e.getId(); a null load leaves any existing entry
			// in place.
			dataMap.put(id, e);
		}
		return e;
	}

	public Map<String, E> refresh(Class<E> c){
		CacheUnit<E> cacheUnit = getCacheUnit(c);
		Map<String, E> dataMap = cacheUnit.getDataMap();
		// The map keeps its old entries until the fetch succeeds. The new ones are put first and
		// the stale ones removed after, so readers never see it empty while it is refilled.
		List<E> dataList = cacheUnit.getDao().fetch();
		Map<String, E> fetched = convert(dataList);
		dataMap.putAll(fetched);
		// Example: map {a,b}, fetched {b,c}: after putAll {a,b,c}, after retainAll {b,c}.
		dataMap.keySet().retainAll(fetched.keySet());
		if(logger.isInfoEnabled()){
			logger.info(new StringBuilder("Repository.refresh class:").append(c.getCanonicalName()).append(",and dataList.size=").append(dataList.size()).toString());
		}
		// Runs after the map update; its failure is printed and swallowed, so the refreshed map is
		// still returned.
		if(cacheUnit.getDao() instanceof Callback){
			try{
				Callback callback = (Callback) cacheUnit.getDao();
				callback.callback();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return dataMap;
	}


	private Map<String,E> convert(List<E> fetchData){
		Map<String,E> dataMap = new ConcurrentHashMap<String,E>();
		// A null or empty list yields an empty map; duplicate ids keep the last element in list
		// order.
		if(CollectionUtils.isNotEmpty(fetchData)){
			for(E e : fetchData){
				dataMap.put(e.getId(), e);
			}
		}
		return dataMap;
	}

	private CacheUnit<E> getCacheUnit(Class<E> c){
		CacheUnit<E> cacheUnit = daoMap.get(c);
		// Code 100501 marks a class that init did not register.
		ServiceAssert.isNotNull(cacheUnit, 100501, "Can not get CacheUnit, arrcoding entity:", c.toString());
		return cacheUnit;
	}

	public void setDaoList(List<Cachable<E>> daoList) {		
		this.daoList = daoList;
	}



}
