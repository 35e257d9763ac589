/*
 * Parses an UPDATE of the form "update T set a=?, b=? ..." into its table, its SET columns and the
 * remaining tokens. PreparedStatement setter calls are stored as deferred callbacks instead of
 * being bound. getUpdateSQL rebuilds the statement with only the SET columns whose value passes
 * isLegality. getUpdateFeeder binds the same values, renumbered from 1, to a real statement. Both
 * read the shared feederList, so all setter calls should come first.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class UpdateStatement extends ForbiddenStatement implements PreparedStatement {

	/**
	 * Orders callbacks by the index the caller set them with, with nulls first. It compares rather
	 * than subtracts, so indexes near the int limits cannot overflow.
	 */
	static final Comparator<TypedCallback> CALLBACK_COMPARATOR = new Comparator<TypedCallback>() {
		public int compare(TypedCallback o1, TypedCallback o2) {
			int idx1 = o1 == null ? Integer.MIN_VALUE : o1.getOriginIndex();
			int idx2 = o2 == null ? Integer.MIN_VALUE : o2.getOriginIndex();
			return idx1 < idx2 ? -1 : idx1 == idx2 ? 0 : 1;
		}
	};

	private static TuringTokenizer TOKENIZER = TuringTokenizer.valueOf("=,?", " ", null);

	private String tableName;

	/**
	 * SET columns in statement order; the column at position i takes parameter index i + 1.
	 */
	private List<String> fieldNames = new ArrayList<String>();

	/**
	 * Tokens after the last "col=?" pair, for example where, id, =, ?, written back separated by
	 * single spaces.
	 */
	private List<String> tailTokens = new ArrayList<String>();

	/**
	 * One entry per setter call, in call order until getUpdateFeeder sorts the list in place; a
	 * repeated index adds a second entry.
	 */
	private List<TypedCallback> feederList = new ArrayList<TypedCallback>();

	/**
	 * Parses at construction; any syntax mismatch becomes an SQLException with the
	 * CompileException as its cause.
	 */
	public UpdateStatement(String updateSql) throws SQLException {
		try {
			compile(updateSql);
		} catch (CompileException e) {
			throw new SQLException("sql format error", e);
		}
	}

	/**
	 * Expects "update", the table, "set", then comma-separated "name = ?" pairs. For "update t set
	 * a=?, b=? where id=?" this gives table t, fields [a, b] and tail [where, id, =, ?].
	 */
	private void compile(String updateSql) throws CompileException {
		TokenStream ts = TOKENIZER.tokenize(updateSql);
		ts.matchIgnoreCase("update");
		tableName = ts.next();
		ts.matchIgnoreCase("set");
		do {
			fieldNames.add(ts.next());
			ts.match("=");
			ts.match("?");
		} while (!ts.isEOF() && "," .equals(ts.peekNext()) && "," .equals(ts.next()));
		while (!ts.isEOF())
			tailTokens.add(ts.next());
	}

	/**
	 * Keeps the SET columns whose index has a legal callback. With fields [a, b, c] and setInt(1,
	 * 5), setString(2, null), setInt(3, 7), it yields "update t set a=?, c=? " followed by the
	 * tail. It returns null when no column is kept.
	 */
	public String getUpdateSQL() {
		Set<Integer> indexSet = new HashSet<Integer>();
		for (TypedCallback c : feederList) {
			if (!c.isLegality())
				continue;
			indexSet.add(c.getOriginIndex());
		}

		StringBuilder sb = new StringBuilder();
		sb.append("update").append(" ");
		sb.append(tableName).append(" ");
		sb.append("set ");
		int idx = 0;
		for (int i = 0; i < fieldNames.size(); i++) {
			// JDBC parameter indexes start at 1, hence i + 1.
			if (indexSet.contains(i + 1)) {
				if (idx != 0) {
					sb.append(", ");
				}
				sb.append(fieldNames.get(i)).append("=?");
				idx++;
			}
		}
		if (idx == 0) {
			return null;
		}
		sb.append(" ");
		for (String s : tailTokens)
			sb.append(s).append(" ");
		return sb.toString();
	}

	/**
	 * Sorting here makes the binding order follow the statement, whatever order the setters were
	 * called in. The feeder reads the list only when setParameter runs.
	 */
	public JdbcTemplate.ParameterFeeder getUpdateFeeder() {
		Collections.sort(feederList, CALLBACK_COMPARATOR);
		return new JdbcTemplate.ParameterFeeder() {
			public void setParameter(PreparedStatement stmt) throws SQLException {
				int idx = 1;
				for (TypedCallback c : feederList) {
					// Skips the callbacks getUpdateSQL dropped, so placeholders stay aligned,
					// while tail parameters are always bound. In the example, indexes 1, 3 and 4
					// bind at 1, 2 and 3.
					if (c.getOriginIndex() > fieldNames.size() || c.isLegality())
						c.execute(idx++, stmt);
				}
			}
		};
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		feederList.add(new BooleanCallback(parameterIndex, x));
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		feederList.add(new DateCallback(parameterIndex, x));
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		feederList.add(new DateCallback(parameterIndex, x, cal));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		feederList.add(new DoubleCallback(parameterIndex, x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		feederList.add(new FloatCallback(parameterIndex, x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		feederList.add(new IntCallback(parameterIndex, x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		feederList.add(new LongCallback(parameterIndex, x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		feederList.add(new ShortCallback(parameterIndex, x));
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		feederList.add(new StringCallback(parameterIndex, x));
	}

	/**
	 * Holds the caller's index and treats every value as legal, unless a subclass overrides
	 * isLegality as the int, long, short and string callbacks do.
	 */
	private abstract static class AbstractCallback implements TypedCallback {

		protected int originIndex;

		public int getOriginIndex() {
			return originIndex;
		}

		public boolean isLegality() {
			return true;
		}

	}

	private static class BooleanCallback extends AbstractCallback {

		private boolean value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setBoolean(index, value);
		}

		public BooleanCallback(int originIndex, boolean value) {
			this.originIndex = originIndex;
			this.value = value;
		}

	}

	private static class DateCallback extends AbstractCallback {

		private Date value;

		private Calendar calendar = null;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			// The Calendar overload is used only when a calendar was supplied.
			if (calendar == null)
				statement.setDate(index, value);
			else
				statement.setDate(index, value, calendar);
		}

		public DateCallback(int originIndex, Date value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		public DateCallback(int originIndex, Date value, Calendar calendar) {
			this.originIndex = originIndex;
			this.value = value;
			this.calendar = calendar;
		}

	}

	private static class DoubleCallback extends AbstractCallback {

		private double value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setDouble(index, value);
		}

		public DoubleCallback(int originIndex, double value) {
			this.originIndex = originIndex;
			this.value = value;
		}

	}

	private static class FloatCallback extends AbstractCallback {

		private float value;

		public FloatCallback(int originIndex, float value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setFloat(index, value);
		}

	}

	private static class IntCallback extends AbstractCallback {

		private int value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setInt(index, value);
		}

		public IntCallback(int originIndex, int value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		/**
		 * A value of -1 leaves the column out of the SET list; the long and short callbacks use
		 * the same rule.
		 */
		public boolean isLegality() {
			if (-1 != value) {
				return true;
			}
			return false;
		}

	}

	private static class LongCallback extends AbstractCallback {

		private long value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setLong(index, value);
		}

		public LongCallback(int originIndex, long value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		public boolean isLegality() {
			if (-1 != value) {
				return true;
			}
			return false;
		}

	}

	private static class ShortCallback extends AbstractCallback {

		private short value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setShort(index, value);
		}

		public ShortCallback(int originIndex, short value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		public boolean isLegality() {
			if (-1 != value) {
				return true;
			}
			return false;
		}

	}

	private static class StringCallback extends AbstractCallback {

		private String value;

		public void execute(int index, PreparedStatement statement) throws SQLException {
			statement.setString(index, value);
		}

		public StringCallback(int originIndex, String value) {
			this.originIndex = originIndex;
			this.value = value;
		}

		/**
		 * A null string drops its SET column rather than binding NULL there; a null in the tail is
		 * still bound.
		 */
		public boolean isLegality() {
			if (value != null) {
				return true;
			}
			return false;
		}

	}

	/**
	 * getOriginIndex is the caller's index, isLegality decides whether a SET column is kept, and
	 * execute binds at the renumbered index.
	 */
	private static interface TypedCallback {

		public int getOriginIndex();

		public boolean isLegality();

		public void execute(int index, PreparedStatement statement) throws SQLException;

	}

}
