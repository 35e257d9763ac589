package com.lanrefen.commons.db;

import com.lanrefen.commons.compiler.CompileException;
import com.lanrefen.commons.util.CloseUtils;
import com.lanrefen.commons.util.CommonUtils;
import com.lanrefen.commons.util.ObjUtil;
import com.sun.rowset.CachedRowSetImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({ "rawtypes", "unused" })
public class JdbcTemplate {
	private static final Log logger = LogFactory.getLog(JdbcTemplate.class);

	private final ConnectionFactory connectionFactory;

	private int retryTimes = 0;

	private long retryInterval = 5000;

	public interface ResultSetCallback<R, X extends Exception> {
		public R doWithResultSet(ResultSet rs) throws SQLException;

	}

	public interface JdbcCallback<R, X extends Exception> {
		public R doWithConnection(Connection conn) throws SQLException;

	}

	public interface ParameterFeeder {
		public void setParameter(PreparedStatement stmt) throws SQLException;

	}

	public <R, X extends Exception> R execute(JdbcCallback<R, X> callback) throws SQLException {
		return execute(callback, false);
	}

	public <R, X extends Exception> R execute(JdbcCallback<R, X> callback, boolean trasaction) throws SQLException {
		// A retry count of 0 or 1 means a single attempt. A count of N above 1 means up to N
		// attempts on a fresh connection each time, with a sleep after every failure, including
		// the last one. For example, 3 tries at 5000 ms give up to 15 s of sleeping before the
		// last exception is thrown.
		if (retryTimes > 1) {
			int tryTimes = retryTimes;
			SQLException exception = null;
			while (tryTimes > 0) {
				try {
					return trasaction ? executeWithTransaction(callback) : executeWithoutTransaction(callback);
				} catch (SQLException e) {
					if (logger.isWarnEnabled())
						logger.warn("sql exception", e);
					exception = e;
					tryTimes--;
					CommonUtils.silentSleep(retryInterval);
				}
			}
			// The exception is never null here, because the loop runs at least once and only
			// leaves without returning after a caught failure.
			throw exception;
		} else {
			return trasaction ? executeWithTransaction(callback) : executeWithoutTransaction(callback);
		}
	}

	private <R, X extends Exception> R executeWithoutTransaction(JdbcCallback<R, X> callback) throws SQLException {
		Connection conn = connectionFactory.getConnection();
		try {
			return callback.doWithConnection(conn);
		} finally {
			CloseUtils.close(conn);
		}
	}

	private <R, X extends Exception> R executeWithTransaction(JdbcCallback<R, X> callback) throws SQLException {
		Connection conn = connectionFactory.getConnection();
		try {
			// Commit and rollback are handled here. Auto-commit is restored in finally before the
			// connection is closed, whether the callback succeeded or failed.
			conn.setAutoCommit(false);
			R result = callback.doWithConnection(conn);
			conn.commit();
			return result;
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception x) {
				logger.error("roll back error", x);
			}
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else if (e instanceof RuntimeException) {
				// The original message is passed as the SQLState argument of SQLException, and the
				// caught exception is not attached as the cause, so callers see only the text
				// "Catch RuntimeException!" as the reason.
				throw new SQLException("Catch RuntimeException!", e.getMessage());
			} else {
				throw new SQLException("Catch Exception!", e.getMessage());
			}
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				logger.error("setAutoCommit error", e);
			}
			CloseUtils.close(conn);
		}
	}

	// The caller owns conn and must close it. Only the statement and the result set are closed
	// here.
	public static <R, X extends Exception> R execute(Connection conn, final String sql, ParameterFeeder paramFeeder,
			ResultSetCallback<R, X> callback) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("JdbcTemplate.execute:" + sql);
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			rs = stmt.executeQuery();
			// The result set is closed as soon as the callback returns, so the callback must not
			// hand it out or read it later.
			R result = callback.doWithResultSet(rs);
			return result;
		} finally {
			CloseUtils.close(rs);
			CloseUtils.close(stmt);
		}
	}

	public static void execute(Connection conn, final String sql, ParameterFeeder paramFeeder) throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("[SQL]JdbcTemplate.execute: " + sql);
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			stmt.execute();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	public static int executeUpdate(Connection conn, final String sql, ParameterFeeder paramFeeder)
			throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("[SQL]JdbcTemplate.executeUpdate: " + sql);
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			return stmt.executeUpdate();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	public static int[] executeBatch(Connection conn, final String sql, ParameterFeeder paramFeeder)
			throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("[SQL]JdbcTemplate.executeBatch: " + sql);
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			// The feeder must call addBatch for every row. Only rows added to the batch are sent.
			return stmt.executeBatch();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	public static void executeWithoutCommit(Connection conn, final String sql, ParameterFeeder paramFeeder)
			throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled())
				logger.debug("[SQL]JdbcTemplate.executeWithoutCommit: " + sql);
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			stmt.execute();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	public void execute(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection conn) throws SQLException {
				execute(conn, sql, paramFeeder);
				return null;
			}
		});
	}

	public void execute(final String sql, final Object... paramValues) throws SQLException {
		final ParameterFeeder paramFeeder = getParamFeeder(paramValues);
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection conn) throws SQLException {
				execute(conn, sql, paramFeeder);
				return null;
			}
		});
	}

	public int executeUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		return execute(new JdbcCallback<Integer, SQLException>() {
			public Integer doWithConnection(Connection conn) throws SQLException {
				return executeUpdate(conn, sql, paramFeeder);
			}
		});
	}

	// All batched rows are committed or rolled back together.
	public int[] executeBatch(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		return execute(new JdbcCallback<int[], SQLException>() {
			public int[] doWithConnection(Connection conn) throws SQLException {
				return executeBatch(conn, sql, paramFeeder);
			}
		}, true);
	}

	public <T> int[] executeBatch(final String sql, final Collection<T> objList, final Class<T> klass,
			final String... perproties) throws SQLException {
		return execute(new JdbcCallback<int[], SQLException>() {
			public int[] doWithConnection(Connection conn) throws SQLException {
				// An empty collection or an empty property list returns an empty array without
				// preparing a statement.
				if (CollectionUtils.isEmpty(objList) || ArrayUtils.isEmpty(perproties)) {
					return new int[] {};
				} else {
					List<Method> methodList = new ArrayList<Method>(perproties.length);
					for (String p : perproties) {
						// Property order fixes placeholder order: the first property name binds to
						// the first "?".
						methodList.add(ObjUtil.getParamGetMethod(klass, p));
					}
					PreparedStatement stmt = null;
					try {
						conn.setAutoCommit(false);
						stmt = conn.prepareStatement(sql);
						for (T obj : objList) {
							for (int i = 0; i < methodList.size(); i++) {
								// Every value is bound as a string through String.valueOf, so
								// conversion to the column type is left to the database.
								stmt.setString(i + 1, String.valueOf(ObjUtil.invoke(methodList.get(i), obj)));
							}
							stmt.addBatch();
						}
						int[] ret = stmt.executeBatch();
						conn.commit();
						return ret;
					} finally {
						CloseUtils.close(stmt);
					}
				}
			}
		}, true);
	}

	public <R, X extends Exception> R execute(final String sql, final ParameterFeeder paramFeeder,
			final ResultSetCallback<R, X> callback) throws SQLException {
		return execute(new JdbcCallback<R, X>() {
			@Override
			public R doWithConnection(Connection conn) throws SQLException {
				return execute(conn, sql, paramFeeder, callback);
			}
		});
	}

	public <R, X extends Exception> List<R> getList(final String sql, final ParameterFeeder paramFeeder,
			final Converter<R, X> converter) throws SQLException {
		return execute(sql, paramFeeder, new ResultSetCallback<List<R>, X>() {
			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					resultList.add(converter.convert(rs));
				}
				return resultList;
			}
		});
	}

	public static <R, X extends Exception> List<R> getList(Connection conn, final String sql,
			final ParameterFeeder paramFeeder, final Converter<R, X> converter) throws SQLException {
		return execute(conn, sql, paramFeeder, new ResultSetCallback<List<R>, X>() {
			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					resultList.add(converter.convert(rs));
				}
				return resultList;
			}
		});
	}

	public <R, X extends Exception> R getItem(final String sql, final ParameterFeeder paramFeeder,
			final Converter<R, X> converter) throws SQLException {
		return execute(sql, paramFeeder, new ResultSetCallback<R, X>() {
			public R doWithResultSet(ResultSet rs) throws SQLException {
				// Only the first row is converted and any further rows are ignored. The result is
				// null when there are no rows.
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});
	}

	public static <R, X extends Exception> R getItem(Connection conn, final String sql,
			final ParameterFeeder paramFeeder, final Converter<R, X> converter) throws SQLException {
		return execute(conn, sql, paramFeeder, new ResultSetCallback<R, X>() {
			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});
	}

	public void merge(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection conn) throws SQLException {
				merge(conn, sql, paramFeeder);
				return null;
			}
		});
	}

	public static void merge(Connection conn, final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		CachedRowSet rowset = null;
		try {
			final MergeStatement stmt = new MergeStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			rowset = execute(conn, stmt.getQuery(), stmt.getQueryFeeder(),
					new ResultSetCallback<CachedRowSet, SQLException>() {
						public CachedRowSet doWithResultSet(ResultSet rs) throws SQLException {
							// The rows are copied into memory so the query's result set and
							// statement can be closed before the changes are written back.
							CachedRowSet crs = new CachedRowSetImpl();
							crs.populate(rs);
							return crs;
						}
					});
			// Only the first matching row is updated. If no row matches, a single new row is built
			// on the insert row.
			if (rowset.next()) {
				stmt.setUpdateRowset(rowset);
				rowset.updateRow();
			} else {
				rowset.moveToInsertRow();
				stmt.setInsertRowset(rowset);
				rowset.insertRow();
				// The cursor has to leave the insert row before acceptChanges writes the pending
				// changes.
				rowset.moveToCurrentRow();
			}
			// acceptChanges needs the target table name to write the changes back through conn.
			rowset.setTableName(stmt.getTableName());
			rowset.acceptChanges(conn);
		} catch (CompileException e) {
			throw new SQLException("sql format error");
		} finally {
			CloseUtils.close(rowset);
		}
	}

	public void mergeUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// The existence check and the write share one transaction, so both are committed or rolled
		// back together.
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection conn) throws SQLException {
				mergeUpdate(conn, sql, paramFeeder);
				return null;
			}
		}, true);
	}

	public static void mergeUpdate(Connection conn, final String sql, final ParameterFeeder paramFeeder)
			throws SQLException {
		CachedRowSet rowset = null;
		try {
			final MergeStatement stmt = new MergeStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			// The update or insert runs on the same connection while this query's result set is
			// still open.
			execute(conn, stmt.getQuery(), stmt.getQueryFeeder(), new ResultSetCallback<Void, SQLException>() {
				public Void doWithResultSet(ResultSet rs) throws SQLException {
					if (rs.next()) {
						executeUpdate(conn, stmt.getUpdater(), stmt.getUpdateFeeder());
					} else {
						execute(conn, stmt.getInserter(), stmt.getInsertFeeder());
					}
					return null;
				}
			});
		} catch (CompileException e) {
			throw new SQLException("sql format error");
		} finally {
			CloseUtils.close(rowset);
		}
	}

	/**
	 * 过滤PreparedStatement里的NULL参数及对应的占位符，执行更新
	 */
	public void filterUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection conn) throws SQLException {
				filterUpdate(conn, sql, paramFeeder);
				return null;
			}
		});
	}

	/**
	 * 过滤PreparedStatement里的NULL参数及对应的占位符，执行更新
	 */
	public static void filterUpdate(Connection conn, final String sql, final ParameterFeeder paramFeeder)
			throws SQLException {
		try {
			final UpdateStatement stmt = new UpdateStatement(sql);
			if (paramFeeder != null)
				paramFeeder.setParameter(stmt);
			String updateSQL = stmt.getUpdateSQL();
			// If filtering leaves no update SQL, nothing is run and no error is raised.
			if (StringUtils.isBlank(updateSQL)) {
				return;
			}
			executeUpdate(conn, updateSQL, stmt.getUpdateFeeder());
		} catch (CompileException e) {
			throw new SQLException("sql format error");
		}
	}

	public JdbcTemplate(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	public JdbcTemplate(DataSource dataSource) {
		connectionFactory = ConnectionFactoryBuilder.valueOf(dataSource);
	}

	// Values of 1 or less turn retrying off; see execute.
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public void setRetryInterval(long retryInterval) {
		this.retryInterval = retryInterval;
	}

	public interface Converter<T, X extends Exception> {
		public T convert(ResultSet rs) throws SQLException;
	}

	public <R, X extends Exception> List<R> getList(final String sql, final Converter<R, X> converter,
			final Object... paramValues) throws SQLException {
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<List<R>, X>() {
			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					resultList.add(converter.convert(rs));
				}
				return resultList;
			}
		});
	}

	// Uses the given connection as is, so no retry or transaction from this template applies, and
	// the connection is left open.
	@SuppressWarnings("unchecked")
	public <R, X extends Exception> List<R> getList(final Connection conn, final String sql,
			final Class<R> klass, final Object... paramValues) throws SQLException {
		return execute(conn, sql, getParamFeeder(paramValues), new ResultSetCallback<List<R>, X>() {
			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					R r = null;
					try {
						// Needs an accessible no-argument constructor. On failure the cause is not
						// kept in the RuntimeException.
						r = klass.newInstance();
					} catch (Exception e) {
						throw new RuntimeException(
								"Can not create Object :" + klass + " from " + klass + ",sql=" + sql);
					}
					resultList.add(autoConvert(sql, r, klass, rs));
				}
				return resultList;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <R, X extends Exception> List<R> getList(final String sql, final Class<R> klass,
			final Object... paramValues) throws SQLException {
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<List<R>, X>() {
			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					R r = null;
					try {
						r = klass.newInstance();
					} catch (Exception e) {
						throw new RuntimeException(
								"Can not create Object :" + klass + " from " + klass + ",sql=" + sql);
					}
					resultList.add(autoConvert(sql, r, klass, rs));
				}
				return resultList;
			}
		});
	}

	public <R, X extends Exception> R getItem(final String sql, final Converter<R, X> converter,
			final Object... paramValues) throws SQLException {
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<R, X>() {
			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <R, X extends Exception> R getItem(final String sql, final Class<R> klass, final Object... paramValues)
			throws SQLException {
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<R, X>() {
			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					R r = null;
					try {
						r = klass.newInstance();
					} catch (Exception e) {
						throw new RuntimeException(
								"Can not create Object :" + klass + " from " + klass + ",sql=" + sql);
					}
					return autoConvert(sql, r, klass, rs);
				}
				return null;
			}
		});
	}

	private <R, X extends Exception> R autoConvert(String sql, R r, Class<R> klass, ResultSet rs) throws SQLException {
		ResultSetMetaData rsHeads = rs.getMetaData();
		for (int i = 1; i <= rsHeads.getColumnCount(); i++) {
			String columnnName = rsHeads.getColumnName(i);
			// Values are always read as strings. Conversion to the field type is left to
			// ObjUtil.setParamValue.
			String paramValue = rs.getString(columnnName);
			Field field = null;
			// Each field is checked by name first and then by its TableColumn annotation before
			// the next field is tried. So a field earlier in getDeclaredFields order whose
			// annotation names the column wins over a later field with that exact name. Only
			// fields declared on klass itself are searched, not inherited ones.
			for (Field f : klass.getDeclaredFields()) {
				String fieldName = f.getName();
				try {
					if (StringUtils.equalsIgnoreCase(fieldName, columnnName)) {
						field = f;
						break;
					}
				} catch (Exception e) {
				}
				if (field == null) {
					TableColumn tableColumn = f.getAnnotation(TableColumn.class);
					if (tableColumn != null && StringUtils.equalsIgnoreCase(tableColumn.column(), columnnName)) {
						field = f;
						break;
					}
				}
			}
			// Every column in the result must map to a field. An extra column in the select list
			// fails the whole query with a RuntimeException.
			if (field == null) {
				throw new RuntimeException(
						"Can not find property/anno :" + columnnName + " from " + r.getClass() + ",sql=" + sql);
			}
			try {
				ObjUtil.setParamValue(r, field, paramValue);
			} catch (Exception e) {
				throw new RuntimeException("Can not invoke setMethod of property :" + field.getName() + " from "
						+ r.getClass() + ",sql=" + sql + e);
			}
		}
		return r;
	}

	public <X extends Exception> String getString(final String sql, final Object... params) throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<String, X>() {
			public String doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		});
	}

	public <X extends Exception> List<String> getList(final String sql, final Object... params) throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<List<String>, X>() {
			public List<String> doWithResultSet(ResultSet rs) throws SQLException {
				List<String> resultList = new ArrayList<String>();
				while (rs.next()) {
					resultList.add(rs.getString(1));
				}
				return resultList;
			}
		});
	}

	public <X extends Exception> Integer getInt(final String sql, final Object... params) throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<Integer, X>() {
			public Integer doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					// The result is null when there is no row. A SQL NULL in the first column
					// comes back as 0, because that is what getInt returns for it.
					return rs.getInt(1);
				}
				return null;
			}
		});
	}

	private ParameterFeeder getParamFeeder(final Object... paramValues) {
		// A null or empty parameter array gives a null feeder, so the statement is run with no
		// parameters bound.
		if (ArrayUtils.isEmpty(paramValues)) {
			return null;
		}
		ParameterFeeder paramFeeder = new ParameterFeeder() {
			public void setParameter(PreparedStatement stmt) throws SQLException {
				setParameters(stmt, paramValues);
			}
		};
		return paramFeeder;
	}

	private void setParameters(PreparedStatement ps, Object... paramValues) throws SQLException {
		for (int i = 0; i < paramValues.length; i++) {
			setParameter(ps, i, paramValues[i]);
		}
	}

	// i is zero-based and is shifted to the 1-based JDBC index. Only Integer, String, Float, Long,
	// Double and null are accepted, and null is bound through setString. Any other type, such as a
	// Date, BigDecimal or Boolean, throws.
	private void setParameter(PreparedStatement ps, int i, Object value) throws SQLException {
		if (value instanceof Integer) {
			ps.setInt(i + 1, ((Integer) value).intValue());
		} else if (value instanceof String) {
			ps.setString(i + 1, (String) value);
		} else if (value instanceof Float) {
			ps.setFloat(i + 1, ((Float) value).floatValue());
		} else if (value instanceof Long) {
			ps.setLong(i + 1, ((Long) value).longValue());
		} else if (value instanceof Double) {
			ps.setDouble(i + 1, ((Double) value).doubleValue());
		} else if (value == null) {
			ps.setString(i + 1, null);
		} else {
			throw new SQLException("Unsupport the type of this data, inputs:params[" + i + "] is " + value + ",and type is:" + value.getClass());
		}
	}
}
