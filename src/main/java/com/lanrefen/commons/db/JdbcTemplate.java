/*
 * Wraps JDBC access behind callbacks, so statement, result-set and connection cleanup happen in
 * one place. Instance methods borrow a connection from the ConnectionFactory, optionally in a
 * transaction and with retries, and pass it to a JdbcCallback. Static overloads work on a
 * caller-supplied connection and close only the statements and result sets they open. Positional
 * Object parameters become a ParameterFeeder through getParamFeeder, and rows are mapped by a
 * Converter, by reflection onto a class, or into Lucene Documents. The merge and filterUpdate
 * variants parse the SQL with MergeStatement or UpdateStatement and then run the derived queries
 * on the same connection.
 */
package com.lanrefen.commons.db;

import com.lanrefen.commons.JsztConstants;
import com.lanrefen.commons.compiler.CompileException;
import com.lanrefen.commons.util.CloseUtils;
import com.lanrefen.commons.util.CommonUtils;
import com.lanrefen.commons.util.DbUtil;
import com.lanrefen.commons.util.FieldUnit;
import com.lanrefen.commons.util.LogUtil;
import com.lanrefen.commons.util.LuceneUtil;
import com.lanrefen.commons.util.ObjUtil;
import com.lanrefen.commons.util.ServiceException;
import com.lanrefen.commons.util.TableProperty;
import com.lanrefen.commons.util.TableUtil;
import com.sun.rowset.CachedRowSetImpl;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;

/**
 * Jdbc tool
 */
public class JdbcTemplate {

	/**
	 * Static, so the static connection-level helpers can log too; their SQL is logged only at
	 * debug level.
	 */
	private static final Log logger = LogFactory.getLog(JsztConstants.APP_LOG_NAME);

	/**
	 * Supplies a new connection for every instance-level call; the connection is closed when that
	 * call's callback returns or fails.
	 */
	private final ConnectionFactory connectionFactory;
	/**
	 * Retrying is enabled only when this is greater than 1, so the default 0 and the value 1 both
	 * mean a single attempt.
	 */
	private int retryTimes = 0;
	/**
	 * Milliseconds to sleep after each failed attempt; the default 1000 * 5 is 5000 ms.
	 */
	private long retryInterval = 1000 * 5;

	/**
	 * Binds values onto a freshly prepared statement before it runs; positions are 1-based, as in
	 * JDBC.
	 */
	public static interface ParameterFeeder {
		public void setParameter(PreparedStatement ps) throws SQLException;
	}

	/**
	 * Receives the open result set and must read everything it needs before returning, because the
	 * set is closed right afterwards.
	 */
	public static interface ResultSetCallback<R, X extends Exception> {
		public R doWithResultSet(ResultSet rs) throws SQLException;
	}

	/**
	 * Gets a connection the caller does not own; it must not close it, since the template closes
	 * or restores it afterwards.
	 */
	public static interface JdbcCallback<R, X extends Exception> {
		public R doWithConnection(Connection conn) throws SQLException;
	}

	/**
	 * Called once per row with the cursor already on that row, so it should read columns and not
	 * call next.
	 */
	public static interface Converter<T, X extends Exception> {
		public T convert(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs the callback without a transaction, relying on the connection's own auto-commit
	 * setting.
	 */
	public <R, X extends Exception> R execute(JdbcCallback<R, X> callback) throws SQLException {
		return execute(callback, false);
	}

	@SuppressWarnings("resource")
	public <R, X extends Exception> R execute(JdbcCallback<R, X> callback, boolean transaction) throws SQLException {
		// Each attempt re-runs the whole callback on a new connection. With retryTimes 3, up to
		// three attempts are made, with a sleep after each failure. The last SQLException is then
		// thrown.
		if (retryTimes > 1) {//with retry
			int i = retryTimes;
			SQLException exception = null;
			while (i > 0) {
				try {
					// Only SQLException leads to a retry. In the transactional path, any exception
					// is already wrapped as SQLException, so runtime errors there are retried too.
					return transaction ? executeWithTransaction(callback) : executeWithoutTransaction(callback);
				} catch (SQLException e) {
					if (logger.isWarnEnabled()) {
						logger.warn("sql exception", e);
					}
					exception = e;
					i--;
					// The sleep follows every failure, including the last one, before the
					// exception is thrown.
					CommonUtils.silentSleep(retryInterval);
				}
			}
			// Reached only after every attempt failed, so exception holds the most recent failure.
			throw exception;
		} else {
			// Single-attempt path for retryTimes of 0 or 1; exceptions propagate unchanged.
			return transaction ? executeWithTransaction(callback) : executeWithoutTransaction(callback);
		}
	}

	private <R, X extends Exception> R executeWithoutTransaction(JdbcCallback<R, X> callback) throws SQLException {
		// The connection is closed in finally whether the callback returns or throws; its commit
		// mode is left as the factory supplied it.
		Connection conn = connectionFactory.getConnection();
		try {
			return callback.doWithConnection(conn);
		} finally {
			CloseUtils.close(conn);
		}
	}

	@SuppressWarnings("resource")
	private <R, X extends Exception> R executeWithTransaction(JdbcCallback<R, X> callback) throws SQLException {
		Connection conn = connectionFactory.getConnection();
		try {
			// Turning auto-commit off makes every statement the callback runs part of one unit,
			// committed only after the callback returns normally.
			conn.setAutoCommit(false);
			R result = callback.doWithConnection(conn);
			conn.commit();
			return result;
		} catch (Exception e) {
			// Any failure, checked or unchecked, rolls back before rethrowing, so partial work
			// from the callback is discarded.
			DbUtil.rollBackTransaction(conn);
			// Callers always see SQLException: SQL errors pass through as they are, and any other
			// exception is wrapped with its cause kept.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else if (e instanceof RuntimeException) {
				throw new SQLException("Catch RuntimeException!", e);
			} else {
				throw new SQLException("Catch Exception!", e);
			}

		} finally {
			try {
				// Auto-commit is restored before close, whether the commit or the rollback ran. A
				// failure here is only logged, so it cannot hide the original exception.
				conn.setAutoCommit(true);
			} catch (SQLException e) {
				logger.error("setAutoCommit error", e);
			}
			CloseUtils.close(conn);
		}
	}

	@SuppressWarnings("resource")
	public static <R, X extends Exception> R execute(Connection conn, String sql, ParameterFeeder paramFeeder,
			ResultSetCallback<R, X> callback) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("JdbcTemplate.execute:").append(sql).toString());
			}
			// The caller owns conn; this method closes only the statement and result set it
			// creates.
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			// The callback runs while the result set is still open; its return value becomes this
			// method's result.
			rs = stmt.executeQuery();
			return callback.doWithResultSet(rs);
		} finally {
			// The result set is closed before its statement, and both calls run even if the query
			// or the callback threw.
			CloseUtils.close(rs);
			CloseUtils.close(stmt);
		}
	}

	@SuppressWarnings("resource")
	public static void execute(Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[SQL]JdbcTemplate.execute: ").append(sql).toString());
			}
			// A null feeder is allowed and means the SQL has no placeholders; getParamFeeder
			// returns null for an empty parameter list.
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			// Uses execute rather than executeQuery, so any statement kind is accepted and any
			// result it produces is discarded.
			stmt.execute();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	@SuppressWarnings("resource")
	public static int executeUpdate(Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[SQL]JdbcTemplate.executeUpdate: ").append(sql).toString());
			}
			// Returns the affected-row count reported by the driver for one statement.
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			return stmt.executeUpdate();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	@SuppressWarnings("resource")
	public static int[] executeBatch(Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[SQL]JdbcTemplate.executeBatch: ").append(sql).toString());
			}
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			// Returns one count per batched entry, in the order the feeder added them.
			return stmt.executeBatch();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	@SuppressWarnings("resource")
	public static void executeWithoutCommit(Connection conn, String sql, ParameterFeeder paramFeeder)
			throws SQLException {
		PreparedStatement stmt = null;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[SQL]JdbcTemplate.executeWithoutCommit: ").append(sql).toString());
			}
			// Behaves like the plain static execute; whether the change is committed depends on
			// the connection's current auto-commit mode.
			stmt = conn.prepareStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			stmt.execute();
		} finally {
			CloseUtils.close(stmt);
		}
	}

	/**
	 * 更新数据库。
	 */
	public void execute(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// Runs on a fresh connection without a transaction; with retries enabled, the statement
		// may be run again after a failure.
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection connection) throws SQLException {
				JdbcTemplate.execute(connection, sql, paramFeeder);
				return null;
			}

		});
	}

	/**
	 * 更新数据库。
	 */
	public void execute(final String sql, final Object... paramValues) throws SQLException {
		// The feeder is built once, outside the callback, so every retry binds the same values.
		final ParameterFeeder paramFeeder = getParamFeeder(paramValues);
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection connection) throws SQLException {
				JdbcTemplate.execute(connection, sql, paramFeeder);
				return null;
			}

		});
	}

	/**
	 * 更新数据库。
	 */
	public int executeUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// Delegates to the static executeUpdate and returns its row count through the callback.
		return execute(new JdbcCallback<Integer, SQLException>() {
			public Integer doWithConnection(Connection connection) throws SQLException {
				return executeUpdate(connection, sql, paramFeeder);
			}

		});
	}

	public int[] executeBatch(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// Runs inside a transaction, so the batch is committed as a whole or rolled back if it
		// fails.
		return execute(new JdbcCallback<int[], SQLException>() {
			public int[] doWithConnection(Connection connection) throws SQLException {
				return executeBatch(connection, sql, paramFeeder);
			}
		}, true);
	}

	@SuppressWarnings("resource")
	public <T> int[] executeBatch(final String sql, final Collection<T> objList, final Class<T> klass,
			final String... properties) throws SQLException {
		// For each object, reads each named property in order and binds it to placeholder 1, 2,
		// and so on, then adds one batch entry per object.
		return execute(new JdbcCallback<int[], SQLException>() {
			public int[] doWithConnection(Connection conn) throws SQLException {
				// An empty collection or an empty property list returns an empty array without
				// preparing any statement.
				if (CollectionUtils.isEmpty(objList) || ArrayUtils.isEmpty(properties)) {
					return new int[0];
				}
				PreparedStatement stmt = null;
				try {
					// Already set by executeWithTransaction; repeating it keeps the explicit
					// commit below meaningful.
					conn.setAutoCommit(false);
					stmt = conn.prepareStatement(sql);
					for (Object obj : objList) {
						for (int i = 0; i < properties.length; i++) {
							Object value = ObjUtil.getParamValue(obj, properties[i]);
							// Every value is bound as a string; for example, an Integer property 5
							// is sent as "5". A null property is bound as SQL NULL.
							stmt.setString(i + 1, value == null ? null : String.valueOf(value));
						}
						stmt.addBatch();
					}
					int[] result = stmt.executeBatch();
					// The batch is committed here, inside the callback; a failure before this
					// point triggers the rollback in executeWithTransaction.
					conn.commit();
					return result;
				} finally {
					CloseUtils.close(stmt);
				}
			}
		}, true);
	}

	/**
	 * 基本的数据库读取实现，需要自己写转换函数.
	 */
	public <R, X extends Exception> R execute(final String sql, final ParameterFeeder paramFeeder,
			final ResultSetCallback<R, X> callback) throws SQLException {
		// Bridges the instance-level connection handling to the static query helper; the
		// result-set callback's value is returned unchanged.
		return execute(new JdbcCallback<R, X>() {
			public R doWithConnection(Connection connection) throws SQLException {
				return JdbcTemplate.execute(connection, sql, paramFeeder, callback);
			}
		});
	}

	public <R, X extends Exception> List<R> getList(final String sql, final ParameterFeeder paramFeeder,
			final Converter<R, X> converter) throws SQLException {

		// Collects one converted element per row, in result order; no rows yields an empty list,
		// not null.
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

	public static <R, X extends Exception> List<R> getList(Connection conn, String sql, ParameterFeeder paramFeeder,
			final Converter<R, X> converter) throws SQLException {

		// Same row collection as the instance version, but on the caller's connection, which stays
		// open.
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
				// Only the first row is converted and any further rows are ignored; returns null
				// when the query finds nothing.
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});

	}

	public static <R, X extends Exception> R getItem(Connection conn, String sql, ParameterFeeder paramFeeder,
			final Converter<R, X> converter) throws SQLException {
		// Caller-connection variant of getItem: first row converted or null; the connection stays
		// open.
		return execute(conn, sql, paramFeeder, new ResultSetCallback<R, X>() {

			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});

	}

	/**
	 * 更新数据库。
	 */
	public void merge(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// No transaction is opened here; the select and the row write-back both use this one
		// connection.
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection connection) throws SQLException {
				JdbcTemplate.merge(connection, sql, paramFeeder);
				return null;
			}
		});
	}

	/**
	 * 更新数据库。
	 */
	@SuppressWarnings("resource")
	public static void merge(Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {
		CachedRowSet rowset = null;
		try {
			// Parses the merge SQL into a select query plus the column values to write. Parameters
			// are bound onto this parsed object, not onto a JDBC statement.
			MergeStatement stmt = new MergeStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			// Runs the derived select with its own feeder and copies the rows into a disconnected
			// CachedRowSet, so they outlive the closed result set.
			rowset = JdbcTemplate.execute(conn, stmt.getQuery(), stmt.getQueryFeeder(),
					new ResultSetCallback<CachedRowSet, SQLException>() {

						public CachedRowSet doWithResultSet(ResultSet rs) throws SQLException {
							CachedRowSet crs = new CachedRowSetImpl();
							// populate reads every row into memory before the result set and
							// statement are closed.
							crs.populate(rs);
							return crs;
						}
					});

			// An existing first row is updated in place; otherwise a new row is built in the
			// insert row and the cursor returns to the current row.
			if (rowset.next()) {
				// 更新已经存在的记录
				stmt.setUpdateRowset(rowset);
				rowset.updateRow();
			} else {
				// 插入一条新纪录
				rowset.moveToInsertRow();
				// The column values are set on the insert row before insertRow, which adds it to
				// the rowset's pending changes.
				stmt.setInsertRowset(rowset);
				rowset.insertRow();
				rowset.moveToCurrentRow();
			}

			// rowset的conn必须设置为当前conn
			rowset.setTableName(stmt.getTableName());
			// The pending update or insert is written back through conn; the table name set just
			// before tells the rowset which table to write to.
			rowset.acceptChanges(conn);
		} catch (CompileException e) {
			// Parse errors in the merge SQL reach callers as SQLException; the CompileException is
			// not kept as the cause.
			throw new SQLException("sql format error");
		} finally {
			// Runs on every path, including a parse error, when rowset is still null.
			CloseUtils.close(rowset);
		}
	}

	/**
	 * 更新数据库。
	 */
	@SuppressWarnings("resource")
	public void mergeUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// Runs in a transaction, so the existence check and the update or insert that follows
		// commit together.
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection connection) throws SQLException {
				JdbcTemplate.mergeUpdate(connection, sql, paramFeeder);
				return null;
			}
		}, true);
	}

	/**
	 * 更新数据库。
	 */
	@SuppressWarnings("resource")
	public static void mergeUpdate(final Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {

		try {
			// Parsing yields a select, an update and an insert statement, each with its own
			// feeder, all filled from the single bound parameter set.
			final MergeStatement stmt = new MergeStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			// The update or insert runs on the same connection while the select's result set is
			// still open, inside its callback.
			JdbcTemplate.execute(conn, stmt.getQuery(), stmt.getQueryFeeder(), new ResultSetCallback<Void, SQLException>() {

				public Void doWithResultSet(ResultSet rs) throws SQLException {
					// A matching row triggers the update, but only when the parsed statement
					// produced one. No match triggers the insert.
					if (rs.next()) {
						// 更新已经存在的记录
						if (stmt.getUpdater() != null)
							executeUpdate(conn, stmt.getUpdater(), stmt.getUpdateFeeder());
					} else {
						// 插入一条新纪录
						JdbcTemplate.execute(conn, stmt.getInserter(), stmt.getInsertFeeder());
					}
					return null;
				}
			});

		} catch (CompileException e) {
			// A parse failure becomes SQLException with a fixed message; the original exception is
			// not attached.
			throw new SQLException("sql format error");
		}
	}

	/**
	 * 更新数据库。<br>
	 * 过滤更新的SQL语句字段
	 */
	public void filterUpdate(final String sql, final ParameterFeeder paramFeeder) throws SQLException {
		// Non-transactional wrapper; the filtered update runs on a fresh connection.
		execute(new JdbcCallback<Void, SQLException>() {
			public Void doWithConnection(Connection connection) throws SQLException {
				JdbcTemplate.filterUpdate(connection, sql, paramFeeder);
				return null;
			}
		});
	}

	/**
	 * 更新数据库。<br>
	 * 过滤更新的SQL语句字段
	 */
	@SuppressWarnings("resource")
	public static void filterUpdate(Connection conn, String sql, ParameterFeeder paramFeeder) throws SQLException {
		try {
			// Parses the update SQL, and its bound values decide which assignments are kept in the
			// generated statement.
			final UpdateStatement stmt = new UpdateStatement(sql);
			if (paramFeeder != null) {
				paramFeeder.setParameter(stmt);
			}
			String updateSQL = stmt.getUpdateSQL();
			// If nothing is left to update, nothing is executed and the call returns quietly.
			if (StringUtils.isBlank(updateSQL)) {
				return;
			}
			// The rewritten SQL runs with the parsed statement's own feeder, whose values line up
			// with the kept placeholders.
			executeUpdate(conn, updateSQL, stmt.getUpdateFeeder());
		} catch (CompileException e) {
			throw new SQLException("sql format error");
		}
	}

	/**
	 * constructor with ConnectionFactory
	 *
	 * @param connectionFactory
	 */
	public JdbcTemplate(ConnectionFactory connectionFactory) {
		// All connection handling and pooling is left to the supplied factory.
		this.connectionFactory = connectionFactory;
	}

	public JdbcTemplate(DataSource dataSource) {
		// Adapts a DataSource into a ConnectionFactory, so both constructors share the same
		// execution paths.
		this.connectionFactory = ConnectionFactoryBuilder.valueOf(dataSource);
	}

	/**
	 * retry while any sql exception occurs
	 *
	 * @param retryTimes
	 */
	public void setRetryTimes(int retryTimes) {
		// Values of 0 or 1 mean one attempt and no retry; for example, 3 allows up to three
		// attempts.
		this.retryTimes = retryTimes;
	}

	/**
	 * retry interval(millisecond) if dbexception occurs
	 *
	 * @param retryInterval
	 */
	public void setRetryInterval(long retryInterval) {
		// Also waited after the final failed attempt, before the exception is thrown.
		this.retryInterval = retryInterval;
	}

	/**
	 * 返回该sql语句的所有查询结果。
	 */
	public <R, X extends Exception> List<R> getList(final String sql, final Converter<R, X> converter,
			final Object... paramValues) throws SQLException {

		// Positional values are bound in order through setParameter. An empty varargs array binds
		// nothing.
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

	/**
	 * 返回该sql语句的所有查询结果。
	 */
	@SuppressWarnings("resource")
	public <R, X extends Exception> List<R> getList(Connection conn, final String sql, final Class<R> klass,
			final Object... paramValues) throws SQLException {

		// Uses the caller's connection, which stays open, although this is an instance method.
		return execute(conn, sql, getParamFeeder(paramValues), new ResultSetCallback<List<R>, X>() {

			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					R r = null;
					try {
						// klass needs an accessible no-argument constructor; any instantiation
						// failure becomes an unchecked ServiceException carrying the SQL.
						r = klass.newInstance();
					} catch (Exception e) {
						throw new ServiceException(new StringBuilder("Can not create Object :").append(klass)
								.append(",sql=").append(sql).toString(), e);
					}
					// Each row fills a new instance, so every selected column must match a field
					// or a TableColumn annotation.
					resultList.add(autoConvert(sql, r, klass, rs));
				}
				return resultList;
			}
		});
	}

	/**
	 * 返回该sql语句的所有查询结果。
	 */
	@SuppressWarnings("resource")
	public <R, X extends Exception> List<R> getList(final String sql, final Class<R> klass, final Object... paramValues)
			throws SQLException {

		// Like the connection variant, but on a fresh connection, with retries if they are
		// configured.
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<List<R>, X>() {

			public List<R> doWithResultSet(ResultSet rs) throws SQLException {
				List<R> resultList = new ArrayList<R>();
				while (rs.next()) {
					R r = null;
					try {
						r = klass.newInstance();
					} catch (Exception e) {
						throw new ServiceException(new StringBuilder("Can not create Object :").append(klass)
								.append(",sql=").append(sql).toString(), e);
					}
					resultList.add(autoConvert(sql, r, klass, rs));
				}
				return resultList;
			}
		});
	}

	/**
	 * 转换成Lucene doc
	 *
	 * @param sql
	 * @param klass
	 * @param paramValues
	 * @return Lucene文档列表
	 * @throws SQLException
	 */
	public <X extends Exception> List<Document> getLuceneDocList(final String sql, final Class<?> klass,
			final Object... paramValues) throws SQLException {
		// Builds one Lucene Document per row, using the field metadata registered for klass.
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<List<Document>, X>() {

			public List<Document> doWithResultSet(ResultSet rs) throws SQLException {
				List<Document> resultList = new ArrayList<Document>();
				while (rs.next()) {
					try {
						// A failing row is logged and skipped, so the list may hold fewer
						// documents than there were rows.
						Document doc = autoConvert(sql, klass, rs);// 自动转换doc
						// Rows that produced no indexable field are dropped; such documents also
						// lack the entity id field.
						if (doc.getFields().size() > 0) {
							resultList.add(doc);
						}
					} catch (Exception e) {
						LogUtil.error(e, "sql:", sql, " fail loaded,check sql first");
					}
				}
				return resultList;
			}

		});
	}

	/**
	 * 自动根据Lucene注解转换成Document
	 *
	 * @param sql
	 * @param klass
	 * @param rs
	 * @return 当前行对应的Document
	 * @throws SQLException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws NoSuchFieldException
	 */
	private <X extends Exception> Document autoConvert(final String sql, final Class<?> klass, ResultSet rs)
			throws SQLException, SecurityException, NoSuchMethodException, NoSuchFieldException {
		// Reads every column of the current row as a string, collecting key values and adding a
		// Lucene field for each column that has field metadata.
		Document doc = new Document();
		TableProperty property = TableUtil.getTableProperty(klass);
		// One slot per key declared for klass; after the column loop these slots are joined to
		// form the entity id.
		String[] values = new String[property.getKeyNum()];
		ResultSetMetaData rsHeads = rs.getMetaData();

		// Column indexes are 1-based, as in JDBC metadata.
		for (int i = 1; i <= rsHeads.getColumnCount(); i++) {
			String paramName = rsHeads.getColumnName(i);
			// Read by column name, so with duplicate names the driver decides which column is
			// returned.
			String paramValue = rs.getString(paramName);
			// Called for every column, before the null check, so key handling sees null values as
			// well.
			TableUtil.setValue(klass, values, paramName, paramValue);
			FieldUnit fieldUnit = TableUtil.getFieldUnit(klass, paramName);
			// Columns without field metadata, and SQL NULL values, add no Lucene field.
			if (fieldUnit == null || paramValue == null) {
				continue;
			}
			try {
				// A failure to build one field is logged and that column is skipped; the rest of
				// the row is still added.
				doc.add(LuceneUtil.getLuceneField(fieldUnit, paramValue));
			} catch (Exception e) {
				LogUtil.error(e, "Convert obj to lucene Document failed,");
			}
		}

		if (doc.getFields().size() > 0) {
			// The id is added only when at least one other field exists; it joins the key values
			// with TableUtil.KEY_SPILIT, for example two keys give "a" + separator + "b".
			doc.add(LuceneUtil.getLuceneField(TableUtil.ENTITY_ID, StringUtils.join(values, TableUtil.KEY_SPILIT)));// 设置主键
		}

		return doc;

	}

	/**
	 * 返回该sql语句的唯一结果。
	 */
	public <R, X extends Exception> R getItem(final String sql, final Converter<R, X> converter,
			final Object... paramValues) throws SQLException {
		// First row only, converted by the caller's converter; null when no row is found.
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<R, X>() {

			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return converter.convert(rs);
				}
				return null;
			}
		});
	}

	/**
	 * 返回该sql语句的第一条结果。
	 *
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public <R, X extends Exception> R getItem(final String sql, final Class<R> klass,
			final Object... paramValues) throws SQLException {
		// First-row variant of the reflective mapping; null when the query finds nothing.
		return execute(sql, getParamFeeder(paramValues), new ResultSetCallback<R, X>() {

			public R doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					R r = null;
					try {
						r = klass.newInstance();
					} catch (Exception e) {
						throw new ServiceException(e, new String[] { new StringBuilder("Can not create Object :")
								.append(klass).append(",sql=").append(sql).toString() });
					}
					// Every selected column must map to a field, or ServiceException is thrown for
					// the whole call.
					return autoConvert(sql, r, klass, rs);
				}
				return null;
			}
		});
	}

	private <R, X extends Exception> R autoConvert(final String sql, R r, final Class<R> klass, ResultSet rs)
			throws SQLException {
		// Sets each column of the current row onto r as a string value; ObjUtil.setParamValue
		// handles any type conversion.
		ResultSetMetaData rsHeads = rs.getMetaData();
		for (int i = 1; i <= rsHeads.getColumnCount(); i++) {
			String columnName = rsHeads.getColumnName(i);
			String paramValue = rs.getString(columnName);
			Field field = null;
			// Fields are searched in getAllFields order, and the first match wins.
			for (Field f : ObjUtil.getAllFields(klass)) {
				String fieldName = f.getName();
				//第一步：和属性名匹配
				try {
					if (StringUtils.equalsIgnoreCase(fieldName, columnName)) {
						field = f;
						break;
					}
				} catch (Exception e) {
					LogUtil.error(e);
				}

				if (field != null) {
					continue;
				}
				//第二步：和注解匹配
				TableColumn tc = f.getAnnotation(TableColumn.class);
				// Falls back to the TableColumn annotation, again case-insensitive; for example,
				// column USER_NAME matches a field annotated with column "user_name".
				if (tc != null && StringUtils.equalsIgnoreCase(tc.column(), columnName)) {
					field = f;
					break;
				}
			}

			// A column with no matching field aborts the mapping; queries must select only mapped
			// columns.
			if (field == null) {
				throw new ServiceException(new String[] { new StringBuilder("Can not find property/anno :")
						.append(columnName).append(" from ").append(r.getClass()).append(",sql=").append(sql)
						.toString() });
			}

			try {
				// Setter or conversion failures are wrapped in ServiceException, naming the field
				// and the SQL.
				ObjUtil.setParamValue(r, field, paramValue);
			} catch (Exception e) {
				throw new ServiceException(e,
						new String[] { new StringBuilder("Can not invoke setMethod of property :")
								.append(field.getName()).append(" from ").append(r.getClass()).append(",sql=")
								.append(sql).toString() });
			}
		}
		return r;
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> String getString(final String sql, final Object... params)
			throws SQLException {
		// Returns the first column of the first row, or null when there is no row or the value is
		// SQL NULL.
		return execute(sql, getParamFeeder(params), new ResultSetCallback<String, X>() {

			public String doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				} else {
					return null;
				}
			}
		});
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> List<String> getList(final String sql, final Object... params)
			throws SQLException {
		// Collects the first column of every row as a string; other columns are ignored.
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

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> List<Integer> getIntList(final String sql, final Object... params)
			throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<List<Integer>, X>() {

			public List<Integer> doWithResultSet(ResultSet rs) throws SQLException {
				List<Integer> resultList = new ArrayList<Integer>();
				while (rs.next()) {
					// getInt returns 0 for SQL NULL, so NULLs appear as 0 in the list; the same
					// holds for the long, double and float lists.
					resultList.add(rs.getInt(1));
				}
				return resultList;
			}
		});
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> List<Long> getLongList(final String sql, final Object... params)
			throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<List<Long>, X>() {

			public List<Long> doWithResultSet(ResultSet rs) throws SQLException {
				List<Long> resultList = new ArrayList<Long>();
				while (rs.next()) {
					resultList.add(rs.getLong(1));
				}
				return resultList;
			}
		});
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> List<Double> getDoubleList(final String sql, final Object... params)
			throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<List<Double>, X>() {

			public List<Double> doWithResultSet(ResultSet rs) throws SQLException {
				List<Double> resultList = new ArrayList<Double>();
				while (rs.next()) {
					resultList.add(rs.getDouble(1));
				}
				return resultList;
			}
		});
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> List<Float> getFloatList(final String sql, final Object... params)
			throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<List<Float>, X>() {

			public List<Float> doWithResultSet(ResultSet rs) throws SQLException {
				List<Float> resultList = new ArrayList<Float>();
				while (rs.next()) {
					resultList.add(rs.getFloat(1));
				}
				return resultList;
			}
		});
	}

	/**
	 * 获得SQL语句的查询结果。
	 */
	public <X extends Exception> Integer getInt(final String sql, final Object... params)
			throws SQLException {
		return execute(sql, getParamFeeder(params), new ResultSetCallback<Integer, X>() {

			public Integer doWithResultSet(ResultSet rs) throws SQLException {
				if (rs.next()) {
					// Returns null only when no row exists; a NULL value in the first row comes
					// back as 0.
					return rs.getInt(1);
				} else {
					return null;
				}
			}
		});
	}

	private ParameterFeeder getParamFeeder(final Object... paramValues) {
		// A null or empty parameter array yields no feeder, which the static execute helpers skip.
		if (ArrayUtils.isEmpty(paramValues)) {
			return null;
		}
		return new ParameterFeeder() {
			public void setParameter(PreparedStatement ps) throws SQLException {
				setParameters(ps, paramValues);
			}
		};
	}

	/**
	 * Binds values in array order; the zero-based index is turned into JDBC's 1-based position in
	 * setParameter.
	 */
	private void setParameters(PreparedStatement ps, Object... paramValues) throws SQLException {
		for (int i = 0; i < paramValues.length; i++) {
			setParameter(ps, i, paramValues[i]);
		}
	}

	private void setParameter(PreparedStatement ps, int i, Object value) throws SQLException {
		// Supported types are Integer, String, Float, Long, Double and null. Anything else, such
		// as a Date or a BigDecimal, throws SQLException.
		if (value instanceof Integer) {
			ps.setInt(i + 1, (Integer) value);
		} else if (value instanceof String) {
			ps.setString(i + 1, (String) value);
		} else if (value instanceof Float) {
			ps.setFloat(i + 1, (Float) value);
		} else if (value instanceof Long) {
			ps.setLong(i + 1, (Long) value);
		} else if (value instanceof Double) {
			ps.setDouble(i + 1, (Double) value);
		} else if (value == null) {// 如果是null就按字符串类型设为null
			// Nulls are bound as a null string, whatever the column's real type.
			ps.setString(i + 1, null);
		} else {
			// The message names the failing parameter's zero-based index, its value and its class.
			throw new SQLException(new StringBuilder("Unsupport the type of this data, inputs:params[").append(i)
					.append("] is ").append(value).append(",and type is:").append(value.getClass()).toString());
		}

	}

	public void add(String tableName, List<String> paramNameList, List<Object> valueList) throws SQLException {
		// Columns are joined in list order, and valueList must give values in that same order.
		StringBuilder sb = new StringBuilder("insert into ").append(tableName).append("(");
		sb.append(StringUtils.join(paramNameList, ",")).append(") values(");
		// Adds size minus one "?," then a final "?", so three names give "?,?,?".
		for (int i = 0; i < paramNameList.size() - 1; i++) {
			sb.append("?,");
		}
		sb.append("?)");
		// The values are passed as varargs, so each element becomes a separate positional
		// parameter.
		Object values[] = new Object[valueList.size()];
		valueList.toArray(values);
		execute(sb.toString(), values);
	}

	public void update(String tableName, String keys[], List<String> paramNameList, List<Object> valueList)
			throws SQLException {
		// Keys and names in paramNameList are compared upper-cased, so "id" matches "ID".
		Set<String> keySet = new HashSet<String>();
		// Upper-casing both sides makes key detection case-insensitive.
		for (String key : keys) {
			keySet.add(StringUtils.upperCase(key));
		}

		Map<String, Object> keyParamValueMap = new HashMap<String, Object>();
		// Key columns are moved out of the caller's lists, so paramNameList and valueList are
		// changed in place. The index advances only when nothing was removed.
		for (int i = 0; i < paramNameList.size();) {
			String paramName = paramNameList.get(i);
			if (keySet.contains(StringUtils.upperCase(paramName))) {
				// The value at the same index is removed so that the two lists stay aligned.
				paramNameList.remove(i);
				Object value = valueList.remove(i);
				keyParamValueMap.put(paramName, value);
			} else {
				i++;
			}
		}
		List<String> conditionParamList = new ArrayList<String>();
		// Key values are appended after the set values in map iteration order, matching the order
		// of the where-clause names built here.
		for (Map.Entry<String, Object> entry : keyParamValueMap.entrySet()) {
			conditionParamList.add(entry.getKey());
			valueList.add(entry.getValue());
		}

		StringBuilder sb = new StringBuilder("update ").append(tableName).append(" set ");
		// Names a and b give "a=?, b=? where ".
		sb.append(StringUtils.join(paramNameList, "=?, ")).append("=? where ");
		// Keys id and ver give "id=? and ver=?", so the value order is set columns first, then key
		// columns.
		sb.append(StringUtils.join(conditionParamList, "=? and ")).append("=?");
		Object values[] = new Object[valueList.size()];
		valueList.toArray(values);
		execute(sb.toString(), values);
	}

	public void delete(String tableName, List<String> paramNameList, List<Object> valueList) throws SQLException {
		// Every name becomes "name=?" joined by and, with values bound in list order.
		StringBuilder sb = new StringBuilder("delete from ").append(tableName).append(" where ");
		sb.append(StringUtils.join(paramNameList, "=? and ")).append("=?");
		Object values[] = new Object[valueList.size()];
		valueList.toArray(values);
		execute(sb.toString(), values);
	}

	/**
	 * 按id删除记录。
	 */
	public void delete(String tableName, String param, String[] ids) throws SQLException {
		// Builds "delete from T where P in(?,...)" with one placeholder per id.
		StringBuilder sb = new StringBuilder("delete from ").append(tableName).append(" where ");
		sb.append(param).append(" in(");
		// Three ids give "?,?,?"; the ids array is expected to be non-empty.
		for (int i = 0; i < ids.length - 1; i++) {
			sb.append("?,");
		}
		sb.append("?)");
		// The String array is passed as the varargs array itself, so each id is bound as a
		// separate string parameter.
		this.execute(sb.toString(), ids);
	}
}
