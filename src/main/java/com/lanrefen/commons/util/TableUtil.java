/*
 * Caches one TableProperty per entity class and serves its table name, field metadata and SQL
 * through static lookups keyed by class. Each lookup goes through getTableProperty, so the first
 * call for a class builds the metadata and any annotation error surfaces there. It also turns an
 * entity's key values into a single id string. It can also place a named key value into an array
 * ordered like the class's keys.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.domain.Entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 实体辅助工具
 */
public class TableUtil {
	public static final String KEY_SPILIT = ",";

	public static final String ENTITY_ID = "entityId";

	/**
	 * Shared by all threads; entries are never removed.
	 */
	private static Map<Class<?>, TableProperty> tablePropertyMap = new ConcurrentHashMap<Class<?>, TableProperty>();

	/**
	 * 获取table辅助类,首次获取时创建并缓存
	 */
	public static TableProperty getTableProperty(Class<?> k) {
		// The get and put are separate steps, so concurrent first calls for one class may each
		// build a TableProperty; the later put replaces the earlier one.
		TableProperty tab = tablePropertyMap.get(k);
		if (tab == null) {
			tab = new TableProperty(k);
			tablePropertyMap.put(k, tab);
		}
		return tab;
	}

	/**
	 * 根据实体主键获得实体的id
	 */
	public static String getEntityId(Entity entity) {
		TableProperty tab = TableUtil.getTableProperty(entity.getClass());
		// Composite key values are joined in declared key order, e.g. keys orderId and lineNo with
		// values 12 and 3 give "12,3"; a null value becomes "null" through String.valueOf.
		if (tab.isComplexKey()) {
			String[] keys = tab.getKeys();
			String[] values = new String[keys.length];
			for (int index = 0; index < values.length; index++) {
				values[index] = String.valueOf(ObjUtil.getParamValue(entity, keys[index]));
			}
			return StringUtils.join(values, KEY_SPILIT);
		} else {
			String key = tab.getKeys()[0];
			return String.valueOf(ObjUtil.getParamValue(entity, key));
		}
	}

	/**
	 * 根据复合主键的名称设置该复合主键在这个数组中的值
	 * @param retValues 主键值的数组 约定了顺序和主键的顺序一致
	 */
	public static void setValue(Class<?> klass, String[] retValues, String key, String value) {
		ServiceAssert.isNotNull(klass, 200137, "klass can not be null");
		ServiceAssert.isNotNull(retValues, 200138, "retValues can not be null");
		ServiceAssert.notBlank(key, 200139, "key can not be blank");
		TableProperty tab = TableUtil.getTableProperty(klass);
		// The array needs one slot per key so that a key's index maps directly to its slot.
		ServiceAssert.isTrue(tab.getKeyNum() == retValues.length, 200141, "retValues's lenth must == key's lenth in class",
				klass.toString());
		int index = tab.getPropertyIndex(key);
		// A name that is not one of the class's keys gives -1 and is ignored without error; the
		// blank check applies only to real keys.
		if (index >= 0 && index < retValues.length) {
			ServiceAssert.notBlank(value, 200140, "value can not be blank", "key:", key, ";klass:", klass.getSimpleName());
			retValues[index] = value;
		}
	}

	public static String getTableName(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getName();
	}

	public static Map<String, FieldUnit> getFieldUnitMap(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getFieldUnitMap();
	}

	/**
	 * 获取一个字段信息
	 */
	public static FieldUnit getFieldUnit(Class<?> c, String fieldName) {
		Map<String, FieldUnit> map = TableUtil.getFieldUnitMap(c);
		// The map is keyed by the upper-cased field name. Returns null when no FieldUnit is stored
		// under this name.
		return map.get(StringUtils.upperCase(fieldName));
	}

	/**
	 * 获取查询表全部数据的sql
	 */
	public static String getFetchSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getFetchSql();
	}

	/**
	 * 根据表主键获取表数据的sql
	 */
	public static String getIdSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getIdSql();
	}

	/**
	 * 获取统计sql
	 */
	public static String getStatisticSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getStatisticSql();
	}

	/**
	 * 获取分段边界sql
	 */
	public static String getBatchSizeSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getBatchSizeSql();
	}

	/**
	 * 根据表对应的模型类获取批量数据sql
	 */
	public static String getBatchSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getBatchSql();
	}

	/**
	 * 根据表对应的模型类获取批量数据中的最后一组的sql
	 */
	public static String getLastBatchSql(Class<?> klass) {
		TableProperty tab = TableUtil.getTableProperty(klass);
		return tab.getLastBatchSql();
	}
}
