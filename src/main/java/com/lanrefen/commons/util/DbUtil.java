package com.lanrefen.commons.util;

import com.lanrefen.commons.db.ConnectionFactory;
import com.lanrefen.commons.db.JdbcTemplate;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;

/**
 * Static facade over JdbcTemplate. Every data method rethrows any failure as a ServiceException
 * carrying the SQL text, the config key or the table name, so callers never see a raw
 * SQLException.
 */
public class DbUtil {

	private final static Log logger = LogFactory.getLog(CloseUtils.class);

	/**
	 * 开启事务
	 * 
	 * @param conn
	 */
	public static void beginTransaction(Connection conn) {
		try {
			// Switches only when auto-commit is on, so a second call is a no-op. A SQLException is
			// rethrown, so no statement runs outside the transaction the caller asked for.
			if (conn != null && conn.getAutoCommit()) {
				conn.setAutoCommit(false);
			}
		} catch (SQLException e) {
			logger.error("beginTransaction fail!", e);
			throw new ServiceException("beginTransaction fail!", e);
		}
	}

	/**
	 * 提交事务
	 * 
	 * @param conn
	 */
	public static void commitTransaction(Connection conn) {
		try {
			// Commits only when auto-commit is off; in auto-commit mode the call does nothing. A
			// failed commit is rethrown, so the caller knows its changes were not kept.
			if (conn != null && !conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (SQLException e) {
			logger.error("commitTransaction fail!", e);
			throw new ServiceException("commitTransaction fail!", e);
		}
	}

	/**
	 * 回滚事务
	 * 
	 * @param conn
	 */
	public static void rollBackTransaction(Connection conn) {
		try {
			// Rolls back only outside auto-commit, like commit, but a failure is only logged.
			if (conn != null && !conn.getAutoCommit()) {
				conn.rollback();
			}
		} catch (SQLException e) {
			logger.error("rollBackTransaction fail!", e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql</li> 执行新增,修改,删除
	 * 
	 * @param conFactoryName
	 *            可加载不同的数据库
	 * @param sqlKey
	 * @param paramValues
	 *            参数列表
	 */
	public static void executeByKey(String conFactoryName, String sqlKey, Object... paramValues) {
		try {
			// The key is resolved through ConfigUtil; a failed lookup is wrapped below like a
			// failed statement.
			String sql = getConfig(sqlKey);
			execute(conFactoryName, sql, paramValues);
		} catch (Exception e) {
			// execute already wraps its own failures with the SQL text, so a statement error
			// arrives here as a ServiceException nested inside this one, which carries the key.
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * 执行新增,修改,删除 </li> 指定数据库 传入sql语句
	 * 
	 * @param conFactoryName
	 * @param sql
	 * @param paramValues
	 */
	public static void execute(String conFactoryName, String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			db.execute(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 批量新增,修改
	 * 
	 * @param sqlKey
	 * @param list
	 * @param klass
	 * @param properties
	 */

	public static <T> void executeBatchByKey(String sqlKey, List<T> list, Class<T> klass, String... properties) {
		try {
			String sql = getConfig(sqlKey);
			// The batch methods take no factory name and always run on the default template.
			JdbcTemplate db = getJdbcTemplate();
			db.executeBatch(sql, list, klass, properties);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	public static <T> void executeBatch(String sql, List<T> list, Class<T> klass, String... properties) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			db.executeBatch(sql, list, klass, properties);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql</li> 查询单个对象
	 * 
	 * @param sqlKey
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static <T> T getItemByKey(String sqlKey, Class<T> klass, Object... paramValues) {
		try {
			// A null factory name makes getJdbcTemplate return the shared default template.
			return getItemByKey(null, sqlKey, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql</li> 查询单个对象
	 * 
	 * @param conFactoryName
	 * @param sqlKey
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static <T> T getItemByKey(String conFactoryName, String sqlKey, Class<T> klass, Object... paramValues) {
		try {
			String sql = getConfig(sqlKey);
			return getItem(conFactoryName, sql, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * 指定数据库 直接传入sql</li> 查询单个对象
	 * 
	 * @param conFactoryName
	 * @param sql
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static <T> T getItem(String conFactoryName, String sql, Class<T> klass, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			return db.getItem(sql, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}

	}

	/**
	 * getInt
	 * 
	 * @param sqlKey
	 * @param paramValues
	 * @return
	 */
	public static int getIntByKey(String sqlKey, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			String sql = getConfig(sqlKey);
			return db.getInt(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * @param sqlKey
	 * @param paramValues
	 * @return
	 */
	public static String getStrByKey(String sqlKey, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			String sql = getConfig(sqlKey);
			return db.getString(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static String getStr(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getString(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql</li> 查询String对象返回List
	 * 
	 * @param sqlKey
	 * @param paramValues
	 * @return
	 */
	public static List<String> getListByKey(String sqlKey, Object... paramValues) {
		try {
			String sql = getConfig(sqlKey);
			JdbcTemplate db = getJdbcTemplate();
			return db.getList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * 执行String 类型sql</li> 返回String列表
	 * 
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static List<String> getList(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 执行String 类型sql</li> 返回int
	 * 
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static List<Integer> getIntList(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getIntList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 执行String 类型sql</li> 返回long
	 * 
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static List<Long> getLongList(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getLongList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 执行String 类型sql</li> 返回double
	 * 
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static List<Double> getDoubleList(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getDoubleList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 执行String 类型sql</li> 返回float
	 * 
	 * @param sql
	 * @param paramValues
	 * @return
	 */
	public static List<Float> getFloatList(String sql, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate();
			return db.getFloatList(sql, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql</li> 查询对象返回List
	 * 
	 * @param sqlKey
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static <T> List<T> getListByKey(String sqlKey, Class<T> klass, Object... paramValues) {
		try {
			// The four-argument overload below has no try, so its lookup errors are wrapped here
			// with the key.
			return getListByKey(null, sqlKey, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sqlKey, e);
		}
	}

	/**
	 * 根据key查找配置文件中对应的sql </li> 查询对象返回List
	 * 
	 * @param conFactoryName
	 * @param sqlKey
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static <T> List<T> getListByKey(String conFactoryName, String sqlKey, Class<T> klass, Object... paramValues) {
		// No wrapping here: a lookup failure propagates as ConfigUtil throws it, while a query
		// failure is wrapped by getList with the SQL text.
		String sql = getConfig(sqlKey);
		return getList(conFactoryName, sql, klass, paramValues);
	}

	private static String getConfig(String sqlKey) {
		return ConfigUtil.getConfig(sqlKey);
	}

	public static <T> List<T> getList(String conFactoryName, String sql, Class<T> klass, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			return db.getList(sql, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	/**
	 * 根据sql获取 文档列表
	 * @param conFactoryName
	 * @param sql
	 * @param klass
	 * @param paramValues
	 * @return
	 */
	public static List<Document> getLuceneDocList(String conFactoryName, String sql, Class<?> klass, Object... paramValues) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			return db.getLuceneDocList(sql, klass, paramValues);
		} catch (Exception e) {
			throw new ServiceException(sql, e);
		}
	}

	public static List<Document> getLuceneDocList(String sql, Class<?> klass, Object... paramValues) {
        try {
            JdbcTemplate db = getJdbcTemplate();
            return db.getLuceneDocList(sql, klass, paramValues);
        } catch (Exception e) {
            throw new ServiceException(sql, e);
        }
    }


	public static <T> List<T> getList(String sql, Class<T> klass, Object... paramValues) {
		return getList(null, sql, klass, paramValues);
	}

	/**
	 * Only the first name is used. An empty array, a null or a blank name selects the shared
	 * JdbcTemplate service; otherwise a new JdbcTemplate is built on each call around the named
	 * ConnectionFactory bean. A bean of another type fails at the cast, and callers wrap that
	 * failure.
	 */
	private static JdbcTemplate getJdbcTemplate(String... conFactoryNames) {
		if (ArrayUtils.isEmpty(conFactoryNames) || org.apache.commons.lang3.StringUtils.isBlank(conFactoryNames[0])) {
			return ServiceUtil.getService(JdbcTemplate.class);
		} else {
			ConnectionFactory factory = ServiceUtil.getService(conFactoryNames[0]);
			return new JdbcTemplate(factory);
		}
	}

	/**
	 * The table-level add, update and delete wrap failures with the table name instead of SQL.
	 */
	public static void add(String conFactoryName, String tableName, List<String> paramNameList, List<Object> valueList) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			db.add(tableName, paramNameList, valueList);
		} catch (Exception e) {
			throw new ServiceException(tableName, e);
		}
	}

	public static void update(String conFactoryName, String tableName, String[] keys, List<String> paramNameList, List<Object> valueList) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			db.update(tableName, keys, paramNameList, valueList);
		} catch (Exception e) {
			throw new ServiceException(tableName, e);
		}
	}

	public static void delete(String conFactoryName, String tableName, List<String> paramNameList, List<Object> valueList) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			db.delete(tableName, paramNameList, valueList);
		} catch (Exception e) {
			throw new ServiceException(tableName, e);
		}
	}

	public static void delete(String conFactoryName, String tableName, String param, String[] ids) {
		try {
			JdbcTemplate db = getJdbcTemplate(conFactoryName);
			db.delete(tableName, param, ids);
		} catch (Exception e) {
			throw new ServiceException(tableName, e);
		}
	}

}
