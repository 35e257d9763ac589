/*
 * Parses text of the form merge TABLE (f1, f2, ...) values (...) on (k1, ...) into field and key
 * lists. It then builds three SQL strings: a select of all fields filtered by the keys, an update
 * of the non-key fields filtered by the keys, and an insert of all fields. Values arrive through
 * the PreparedStatement setters and are stored as typed callbacks that keep their parameter index.
 * The feeder getters and rowset setters later sort those callbacks by index and replay them, in
 * the order the select, update, insert or CachedRowSet needs. The constructor does all parsing and
 * SQL building, so the other getters only read its results.
 */
package com.lanrefen.commons.db;

import com.lanrefen.commons.compiler.CompileException;
import com.lanrefen.commons.compiler.TokenStream;
import com.lanrefen.commons.compiler.TuringTokenizer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.rowset.CachedRowSet;

public class MergeStatement extends ForbiddenStatement implements PreparedStatement {

	/**
	 * Static, so one instance serves every statement; compile expects it to return (, ) and , as
	 * tokens of their own so each parenthesised list can be walked token by token.
	 */
	private static TuringTokenizer TOKENIZER = TuringTokenizer.valueOf("(,?)", " ", null, new String[0]);

	/**
	 * Column names in the order written in the first list; a name's position here is also the
	 * position of its value in the sorted fieldValues.
	 */
	private List<String> fieldNames = new ArrayList<String>();
	private String tableName;
	/**
	 * Key columns from the on list, in written order; they form the where clause of both the
	 * select and the update.
	 */
	private List<String> mergeFields = new ArrayList<String>();
	/**
	 * One callback per setter call, kept in call order until a feeder getter or setRowset sorts
	 * them by parameter index.
	 */
	private List<TypedCallback> fieldValues = new ArrayList<MergeStatement.TypedCallback>();
	private Set<String> mergeSet;
	/**
	 * Maps each field name to its position in fieldNames; if a name appears twice, the later
	 * position wins because the constructor's loop overwrites it.
	 */
	private Map<String, Integer> indexMap = new HashMap<String, Integer>();
	private String query, updater, inserter;
	/**
	 * Each feeder is built on first request and then reused.
	 */
	private JdbcTemplate.ParameterFeeder queryFeeder = null, updateFeeder = null, insertFeeder = null;

	/**
	 * Orders callbacks by the parameter index given to the setter, ascending, with null first;
	 * setters called with indexes 3, 1, 2 end up sorted as 1, 2, 3.
	 */
	final static Comparator<TypedCallback> CALLBACK_COMPARATOR = new Comparator<MergeStatement.TypedCallback>() {

		public int compare(TypedCallback o1, TypedCallback o2) {
			int idx1 = o1 == null ? Integer.MIN_VALUE : o1.getOriginIndex();
			int idx2 = o2 == null ? Integer.MIN_VALUE : o2.getOriginIndex();
			return idx1 < idx2 ? -1 : (idx1 == idx2 ? 0 : 1);
		}

	};

	/**
	 * Parse errors are rethrown as SQLException; the index map is filled after parsing so the
	 * feeders can find each field's value slot by name.
	 */
	public MergeStatement(String mergeSql) throws SQLException {
		try {
			compile(mergeSql);
		} catch (CompileException e) {
			throw new SQLException("sql format error", e);
		}
		for (int i = 0; i < fieldNames.size(); i++)
			indexMap.put(fieldNames.get(i), i);
		prepareSqls();
	}

	public String getTableName() {
		return tableName;
	}

	public String getQuery() {
		return query;
	}

	public String getUpdater() {
		return updater;
	}

	public String getInserter() {
		return inserter;
	}

	/**
	 * Binds only the key values, since the select's placeholders are its where conditions; the key
	 * at position i in the on list goes to parameter i + 1. A key that is not in the field list
	 * fails with SQLException at bind time.
	 */
	public JdbcTemplate.ParameterFeeder getQueryFeeder() {
		if (queryFeeder == null) {
			// After sorting, fieldValues.get(p) holds the value with the p-th smallest setter
			// index, so setters must be called once for each index 1..n to line up with the
			// fields.
			Collections.sort(fieldValues, CALLBACK_COMPARATOR);
			queryFeeder = new JdbcTemplate.ParameterFeeder() {

				public void setParameter(PreparedStatement stmt) throws SQLException {
					for (int i = 0; i < mergeFields.size(); i++) {
						String fieldName = mergeFields.get(i);
						Integer idx = indexMap.get(fieldName);
						if (idx == null)
							throw new SQLException("field[" + fieldName + "] value not set.");
						TypedCallback callback = fieldValues.get(idx);
						if (callback == null)
							throw new SQLException("field[" + fieldName + "] callback not set.");
						callback.execute(i + 1, stmt);
					}
				}

			};
		}
		return queryFeeder;
	}

	/**
	 * Matches the update text: first each non-key field in field order, then the keys for the
	 * where clause, numbered from 1 without gaps. For merge t (a, b, c) ... on (a), b binds to 1,
	 * c to 2 and a to 3.
	 */
	public JdbcTemplate.ParameterFeeder getUpdateFeeder() {
		if (updateFeeder == null) {
			Collections.sort(fieldValues, CALLBACK_COMPARATOR);
			updateFeeder = new JdbcTemplate.ParameterFeeder() {

				public void setParameter(PreparedStatement stmt) throws SQLException {
					int pIdx = 1;
					for (int i = 0; i < fieldNames.size(); i++) {
						String fieldName = fieldNames.get(i);
						if (mergeSet.contains(fieldName))
							continue;
						Integer idx = indexMap.get(fieldName);
						if (idx == null)
							throw new SQLException("field[" + fieldName + "] value not set.");
						TypedCallback callback = fieldValues.get(idx);
						if (callback == null)
							throw new SQLException("field[" + fieldName + "] callback not set.");
						callback.execute(pIdx++, stmt);
					}
					for (int i = 0; i < mergeFields.size(); i++) {
						String fieldName = mergeFields.get(i);
						Integer idx = indexMap.get(fieldName);
						if (idx == null)
							throw new SQLException("field[" + fieldName + "] value not set.");
						TypedCallback callback = fieldValues.get(idx);
						if (callback == null)
							throw new SQLException("field[" + fieldName + "] callback not set.");
						callback.execute(pIdx++, stmt);
					}
				}

			};
		}
		return updateFeeder;
	}

	/**
	 * Binds every field in field order to parameters 1..n, matching the insert's values list.
	 */
	public JdbcTemplate.ParameterFeeder getInsertFeeder() {
		if (insertFeeder == null) {
			Collections.sort(fieldValues, CALLBACK_COMPARATOR);
			insertFeeder = new JdbcTemplate.ParameterFeeder() {

				public void setParameter(PreparedStatement stmt) throws SQLException {
					for (int i = 0; i < fieldNames.size(); i++) {
						String fieldName = fieldNames.get(i);
						Integer idx = indexMap.get(fieldName);
						if (idx == null)
							throw new SQLException("field[" + fieldName + "] value not set.");
						TypedCallback callback = fieldValues.get(idx);
						if (callback == null)
							throw new SQLException("field[" + fieldName + "] callback not set.");
						callback.execute(i + 1, stmt);
					}
				}

			};
		}
		return insertFeeder;
	}

	/**
	 * Writes the non-key values into the rowset by column name; the key columns are skipped.
	 */
	public void setUpdateRowset(CachedRowSet rowset) throws SQLException {
		setRowset(rowset, mergeSet);
	}

	/**
	 * Writes every field value, keys included, into the rowset by column name.
	 */
	public void setInsertRowset(CachedRowSet rowset) throws SQLException {
		setRowset(rowset, new HashSet<String>());
	}

	/**
	 * Sorts the callbacks the way the feeders do, then hands each field not in excludes its
	 * callback along with the field name; a field missing from indexMap raises SQLException.
	 */
	private void setRowset(CachedRowSet rowset, Set<String> excludes) throws SQLException {
		Collections.sort(fieldValues, CALLBACK_COMPARATOR);
		for (int i = 0; i < fieldNames.size(); i++) {
			String fieldName = fieldNames.get(i);
			if (excludes.contains(fieldName)) {
				continue;
			}
			Integer idx = indexMap.get(fieldName);
			if (idx == null)
				throw new SQLException("field[" + fieldName + "] value not set.");
			TypedCallback callback = fieldValues.get(i);
			if (callback == null)
				throw new SQLException("field[" + fieldName + "] callback not set.");
			callback.execute(fieldName, rowset);
		}
	}

	/**
	 * Each setter stores the value with its parameter index instead of binding it, and nothing is
	 * sent until a feeder or setRowset replays it. Calling a setter twice for one index stores two
	 * callbacks.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		fieldValues.add(new BooleanCallback(parameterIndex, x));
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		fieldValues.add(new DateCallback(parameterIndex, x));
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		fieldValues.add(new DateCallback(parameterIndex, x, cal));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		fieldValues.add(new DoubleCallback(parameterIndex, x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		fieldValues.add(new FloatCallback(parameterIndex, x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		fieldValues.add(new IntCallback(parameterIndex, x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		fieldValues.add(new LongCallback(parameterIndex, x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		fieldValues.add(new ShortCallback(parameterIndex, x));
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		fieldValues.add(new StringCallback(parameterIndex, x));
	}

	/**
	 * Walks the three parenthesised lists in order, and the keywords merge, values and on match
	 * case-insensitively. A comma at a list's start or right after another comma raises
	 * CompileException, while an empty list or a trailing comma before ) is accepted.
	 */
	private void compile(String mergeSql) throws CompileException {
		TokenStream ts = TOKENIZER.tokenize(mergeSql);
		ts.matchIgnoreCase("merge");
		// The table name is the single token that follows merge.
		this.tableName = ts.next();
		ts.match("(");
		while (true) {
			if (")".equals(ts.peekNext())) {
				break;
			}
			if (",".equals(ts.peekNext())) {
				throw new CompileException("unexpected token ','");
			}
			fieldNames.add(ts.next());
			// If the list closes right after this name, loop back so the check at the top breaks
			// out; otherwise a comma must follow.
			if (")".equals(ts.peekNext())) {
				continue;
			}
			ts.match(",");
		}
		ts.match(")");
		ts.matchIgnoreCase("values");
		ts.match("(");
		// The values list is only checked for shape; its tokens are consumed and dropped, because
		// the values themselves come from the setters.
		while (true) {
			if (")".equals(ts.peekNext())) {
				break;
			}
			// next consumes the entry itself, so a comma here means an empty entry.
			if (",".equals(ts.next())) {
				throw new CompileException("unexpected token ','");
			} else if (")".equals(ts.peekNext())) {
				continue;
			} else {
				ts.match(",");
			}
		}
		ts.match(")");
		ts.matchIgnoreCase("on");
		ts.match("(");
		while (true) {
			if (")".equals(ts.peekNext())) {
				break;
			}
			if (",".equals(ts.peekNext())) {
				throw new CompileException("unexpected token ','");
			}
			// Key names are taken as written and are not checked against the field list here; an
			// unknown key only shows up when a feeder looks it up.
			mergeFields.add(ts.next());
			if (")".equals(ts.peekNext())) {
				continue;
			}
			ts.match(",");
		}
		mergeSet = new HashSet<String>(mergeFields);
	}

	/**
	 * For fields a, b, c with key a this gives select a, b, c from t where a=?, update t set b=?,
	 * c=? where a=?, and insert into t(a, b, c) values(?, ?, ?).
	 */
	private void prepareSqls() {
		StringBuilder conds = new StringBuilder();
		// The key conditions are built once and shared by the select and the update.
		for (int i = 0; i < mergeFields.size(); i++) {
			if (i != 0) {
				conds.append(" and ");
			}
			conds.append(mergeFields.get(i)).append("=?");
		}
		String condStr = conds.toString();
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append(fieldNames.get(i));
		}
		sb.append(" from ").append(tableName).append(" where ").append(condStr);
		this.query = sb.toString();

		sb = new StringBuilder();
		sb.append("update ").append(tableName).append(" set ");
		// Counts the non-key columns written, both to place commas and to detect an update with
		// nothing to set.
		int count = 0;
		for (int i = 0; i < fieldNames.size(); i++) {
			String fieldName = fieldNames.get(i);
			if (mergeSet.contains(fieldName))
				continue;
			if (count != 0) {
				sb.append(", ");
			}
			sb.append(fieldName).append("=?");
			++count;
		}
		sb.append(" where ").append(condStr);
		// When every field is a key there is nothing to set, and the updater stays null.
		this.updater = count == 0 ? null : sb.toString();

		// write insert sql
		sb = new StringBuilder();
		sb.append("insert into ").append(tableName).append("(");
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append(fieldNames.get(i));
		}
		sb.append(") values(");
		for (int i = 0; i < fieldNames.size(); i++) {
			if (i != 0) {
				sb.append(", ");
			}
			sb.append("?");
		}
		sb.append(")");
		this.inserter = sb.toString();
	}

	/**
	 * A stored parameter value that can bind itself either by position into a statement or by
	 * column name into a rowset.
	 */
	private interface TypedCallback {

		void execute(int index, PreparedStatement statement) throws SQLException;

		void execute(String name, CachedRowSet rowset) throws SQLException;

		/**
		 * The index given to the setter; it is used only to sort the callbacks.
		 */
		int getOriginIndex();

	}

	private static class BooleanCallback implements TypedCallback {

		private int originIndex;
		private boolean value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setBoolean(index, value);
		}

		public BooleanCallback(int originIndex, boolean value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateBoolean(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}

	}

	/**
	 * Keeps the optional Calendar for statement binding; the rowset path writes the date without
	 * it.
	 */
	private static class DateCallback implements TypedCallback {

		private int originIndex;
		private Date value;
		/**
		 * Null means the date is bound without a Calendar.
		 */
		private Calendar calendar = null;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			if (calendar == null) {
				statement.setDate(index, value);
			} else {
				statement.setDate(index, value, calendar);
			}
		}

		public DateCallback(int originIndex, Date value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public DateCallback(int originIndex, Date value, Calendar calendar) {
			super();
			this.originIndex = originIndex;
			this.value = value;
			this.calendar = calendar;

		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateDate(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}
	}

	private static class DoubleCallback implements TypedCallback {

		private int originIndex;
		private double value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setDouble(index, value);
		}

		public DoubleCallback(int originIndex, double value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateDouble(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}
	}

	private static class FloatCallback implements TypedCallback {

		private int originIndex;
		private float value;

		public FloatCallback(int originIndex, float value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setFloat(index, value);
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateFloat(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}

	}

	private static class IntCallback implements TypedCallback {

		private int originIndex;
		private int value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setInt(index, value);
		}

		public IntCallback(int originIndex, int value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateInt(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}
	}

	private static class LongCallback implements TypedCallback {

		private int originIndex;
		private long value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setLong(index, value);
		}

		public LongCallback(int originIndex, long value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateLong(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}
	}

	private static class ShortCallback implements TypedCallback {

		private int originIndex;
		private short value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setShort(index, value);
		}

		public ShortCallback(int originIndex, short value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateShort(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}
	}

	private static class StringCallback implements TypedCallback {

		private int originIndex;
		private String value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setString(index, value);
		}

		public StringCallback(int originIndex, String value) {
			super();
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(String name, CachedRowSet rowset) throws SQLException {
			rowset.updateString(name, value);
		}

		public int getOriginIndex() {
			return originIndex;
		}

	}
}
