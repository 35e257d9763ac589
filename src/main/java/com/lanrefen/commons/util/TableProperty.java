/*
 * Builds the table metadata and SQL strings for one entity class from its @Table and @Fieldable
 * annotations. The constructor reads the table name and key property names, then maps each
 * @Fieldable field by its upper-cased name. It then resolves the key properties to column names
 * and derives the select-all, by-key, statistics, batch-boundary and batch-range SQL. Each SQL
 * setter reads keyColumns, so the field map and key columns are filled before any of them runs.
 * Key and field lookups ignore case because both maps are keyed by upper-cased names.
 */
package com.lanrefen.commons.util;

import com.lanrefen.commons.util.table.FieldType;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 表辅助
 */
public class TableProperty {
	private String name;

	private Class<?> klass;

	/**
	 * Column names of the key properties, in the same order as keys; all generated SQL uses these
	 * rather than property names.
	 */
	private String[] keyColumns;

	private String[] keys;

	private String firstKeyField;

	private FieldType firstKeyFieldType;

	// <keyName,index>
	private HashMap<String, Integer> keyIndexMap = new HashMap<String, Integer>();

	/**
	 * True when more than one key property is declared.
	 */
	private boolean complexKey = false;

	// <propertyName,fieldUnit>
	private Map<String, FieldUnit> fieldUnitMap = new HashMap<String, FieldUnit>();

	private String fetchSql;

	private String idSql;

	private String statisticSql;

	// 分段sql
	private String batchSizeSql;

	// 分段数据sql
	private String batchSql;

	// 分段最后一批sql,上界使用<=
	private String lastBatchSql;

	public TableProperty(Class<?> k) {
		this.setKlass(k);
		Table t = k.getAnnotation(Table.class);
		if (t != null && !StringUtils.isBlank(t.name())) {
			name = t.name();
		} else {
			name = k.getSimpleName();
		}
		ServiceAssert.notBlank(name, 200136, "Table'name can not be blank");
		ServiceAssert.isNotNull(t, 200132, "class ", k.toString(), " must regist annotation @Table(idName)");

		// t is dereferenced here; the assertion just above rejects a class without @Table.
		this.keys = t.key();
		this.complexKey = keys.length > 1;
		for (int i = 0; i < keys.length; i++) {
			keyIndexMap.put(StringUtils.upperCase(keys[i]), i);
		}
		for (Field field : ObjUtil.getAllFields(k)) {
			Fieldable fa = field.getAnnotation(Fieldable.class);
			if (fa != null) {
				FieldUnit unit = new FieldUnit(field, fa);
				// A later field with the same upper-cased name replaces the earlier entry.
				fieldUnitMap.put(StringUtils.upperCase(field.getName()), unit);
				int index = this.getPropertyIndex(field.getName());
				// Index 0 marks the first key; the other key fields matter only through
				// keyColumns.
				if (index == 0) {
					firstKeyField = field.getName();
					try {
						// The type's simple name, such as "Long", must equal a FieldType constant
						// name; otherwise valueOf throws and the error is rethrown with the
						// field's name and type.
						this.setFirstKeyFieldType(FieldType.valueOf(field.getType().getSimpleName()));
					} catch (IllegalArgumentException e) {
						throw new ServiceException(e, "firstKey only support type:Integer, Long, String, Double, Float; but field:", field.getName(),
								"'s type is:", field.getType().getSimpleName());
					}
				}
			}
		}
		// Fails when no @Fieldable field matches keys[0]; with an empty key array, evaluating
		// keys[0] here throws ArrayIndexOutOfBoundsException first.
		ServiceAssert.notBlank(firstKeyField, 200142, "can not find field according to key '", keys[0], "' in ",
				k.toString());
		// Must run before the SQL setters, which all read keyColumns, and after fieldUnitMap is
		// filled, since each key is resolved through it.
		this.setKeyColumns();
		this.setFetchSql();
		this.setBatchSql();
		this.setStatisticSql();
		this.setBatchSizeSql();
	}

	/**
	 * 设置select sql,sql在初始化时确定
	 */
	public void setFetchSql() {
		StringBuilder sb = new StringBuilder("select ");
		StringBuilder tableFieldsSql = this.getTableFieldsSql();
		sb.append(tableFieldsSql);
		sb.append(" from ").append(this.name);
		// fetchSql is taken before " where " is appended, so it selects every row; the same
		// builder then continues into idSql.
		fetchSql = sb.toString();
		sb.append(" where ");
		Table table = this.klass.getAnnotation(Table.class);
		if (table == null || ArrayUtils.isEmpty(table.key())) {
			throw new ServiceException(200132, "class ", this.klass.toString(), " must regist annotation @Table(idName)");
		} else {
			for (int i = 0; i < keyColumns.length; i++) {
				sb.append(keyColumns[i]).append("=? and ");
			}
			// Removes the trailing " and " (5 characters): for key columns A and B the text ends
			// "where A=? and B=?".
			sb.delete(sb.length() - 5, sb.length());
			idSql = sb.toString();
		}
	}

	/**
	 * 获取表字段的sql
	 */
	private StringBuilder getTableFieldsSql() {
		StringBuilder sb = new StringBuilder();
		// Column order follows the HashMap's iteration, not field declaration order.
		for (FieldUnit fieldUnit : this.fieldUnitMap.values()) {
			String fieldName = fieldUnit.getField().getName();
			String columnName = fieldUnit.getAnno().column();
			if (StringUtils.isBlank(columnName)) {
				sb.append(fieldName).append(",");
			} else {
				// Aliases the column with the field name so result columns carry property names,
				// e.g. "user_name userName".
				sb.append(columnName).append(" ").append(fieldName).append(",");
			}
		}
		// Drops the trailing comma; the constructor has already required a matching @Fieldable
		// field, so the builder is not empty here.
		sb.deleteCharAt(sb.length() - 1);
		return sb;

	}

	/**
	 * 初始化分段数据sql和最后一批sql
	 */
	public void setBatchSql() {
		StringBuilder tableFieldsSql = this.getTableFieldsSql();
		StringBuilder batch = new StringBuilder("select ");
		batch.append(tableFieldsSql).append(" from ").append(name).append(" where ");
		// Half-open range [lower, upper) on the first key column, so consecutive batches that
		// share a boundary never read a row twice.
		batch.append(keyColumns[0]).append(">= ? and ").append(keyColumns[0]).append(" <?");
		batchSql = batch.toString();

		StringBuilder lastBatch = new StringBuilder("select ");
		lastBatch.append(tableFieldsSql).append(" from ").append(name).append(" where ");
		// Closed upper bound so the last batch includes the maximum key: with boundaries 1, 20001,
		// 40001 and max 50000, the batches are [1,20001), [20001,40001) and [40001,50000].
		lastBatch.append(keyColumns[0]).append(">= ? and ").append(keyColumns[0]).append(" <=?");
		lastBatchSql = lastBatch.toString();
	}

	/**
	 * 设置统计sql
	 */
	public void setStatisticSql() {
		// One row holding the min, max and count of the first key column; count(column) skips
		// nulls.
		StringBuilder sb = new StringBuilder("select min(");
		sb.append(keyColumns[0]).append(") min, max(").append(keyColumns[0]).append(") max,count(").append(keyColumns[0]).append(") count")
				.append(" from ").append(name);
		statisticSql = sb.toString();
	}

	/**
	 * 设置获取批次大小的sql
	 */
	public void setBatchSizeSql() {
		StringBuilder sb = new StringBuilder("select ");
		// rownum is Oracle-specific. It is numbered over the keys already ordered in the inner
		// select, since rownum is assigned before an order by of its own query.
		sb.append(keyColumns[0]).append(" from (select ").append(keyColumns[0]).append(",rownum row_index from (select ")
				.append(keyColumns[0]).append(" from ").append(name);
		// Keeps every 20000th key in key order, e.g. 50000 rows yield the keys at positions 20000
		// and 40000 as batch boundaries; group by drops duplicate key values.
		sb.append(" order by ").append(keyColumns[0]).append(")) where mod(row_index,20000)=0")
				.append(" group by ").append(keyColumns[0]);
		batchSizeSql = sb.toString();
	}

	public String getStatisticSql() {
		return statisticSql;
	}

	public Class<?> getKlass() {
		return klass;
	}

	public void setKlass(Class<?> klass) {
		this.klass = klass;
	}

	public Map<String, FieldUnit> getFieldUnitMap() {
		return fieldUnitMap;
	}

	public int getKeyNum() {
		return this.keys.length;
	}

	public String getName() {
		return name;
	}

	public String[] getKeys() {
		return keys;
	}

	public boolean isComplexKey() {
		return this.complexKey;
	}

	/**
	 * 获取属性在key中的索引
	 */
	public int getPropertyIndex(String property) {
		// Case-insensitive; gives the property's position in keys, or -1 when it is not a key.
		Integer index = this.keyIndexMap.get(StringUtils.upperCase(property));
		return index == null ? -1 : index;
	}

	/**
	 * 根据表主键获取表数据的sql
	 */
	public String getIdSql() {
		return idSql;
	}

	public String getFetchSql() {
		return fetchSql;
	}

	public String getBatchSizeSql() {
		return batchSizeSql;
	}

	public String getBatchSql() {
		return batchSql;
	}

	public String getLastBatchSql() {
		return lastBatchSql;
	}

	/**
	 * get the first key field type
	 */
	public FieldType getFirstKeyFieldType() {
		return firstKeyFieldType;
	}

	private void setFirstKeyFieldType(FieldType firstKeyFieldType) {
		this.firstKeyFieldType = firstKeyFieldType;
	}

	/**
	 * get key columns
	 */
	public String[] getKeyColumns() {
		return keyColumns;
	}

	private void setKeyColumns() {
		keyColumns = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keyColumns[i] = getColumn(keys[i]);
		}
	}

	/**
	 * get column in table according to the property
	 */
	private String getColumn(String property) {
		FieldUnit unit = this.fieldUnitMap.get(StringUtils.upperCase(property));
		ServiceAssert.isNotNull(unit, 600117, "can not find FieldUnit by property:", property);
		return unit.getColumn();
	}

}
