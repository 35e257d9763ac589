/*
 * Exercises JdbcTemplate writes against an H2 table that each test empties first. The tests cover
 * plain and feeder-bound updates, feeder and bean batches, batch atomicity, connection retry,
 * column-list add, update and delete, and the DbUtil transaction helpers. Each ParameterFeeder
 * lambda binds its values onto the PreparedStatement itself, and rows() reads the table back to
 * check results.
 */
package com.lanrefen.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lanrefen.commons.util.DbUtil;
import com.lanrefen.commons.util.ServiceException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

public class JdbcTemplateWriteTest {

	/**
	 * Person and Pet are immutable beans exposed only through getters, which the bean-batch calls
	 * read by the property names they are given.
	 */
	public static class Person {
		private final String id;
		private final String name;
		public Person(String id, String name) { this.id = id; this.name = name; }
		public String getId() { return id; }
		public String getName() { return name; }
	}

	public static class Pet {
		private final String name;
		private final Integer age;
		public Pet(String name, Integer age) { this.name = name; this.age = age; }
		public String getName() { return name; }
		public Integer getAge() { return age; }
	}

	private static final String INSERT = "insert into person values(?, ?)";

	private JdbcDataSource ds = new JdbcDataSource();
	private JdbcTemplate db;

	@Before
	public void emptyTable() throws SQLException {
		// The database outlives each test because of DB_CLOSE_DELAY, so the table is created only
		// if absent and then cleared.
		ds.setURL("jdbc:h2:mem:write;MODE=Oracle;DB_CLOSE_DELAY=-1");
		db = new JdbcTemplate(ds);
		db.execute("create table if not exists person(id varchar(10) primary key, name varchar(20))");
		db.execute("delete from person");
	}

	private List<String> rows() throws SQLException {
		// Joins id and name so that one string describes each row, for example "1=Amy".
		return db.getList("select id || '=' || name from person order by id");
	}

	/**
	 * Adds one batch row per id, with the name "P" followed by the id, so ids "2" and "3" give P2
	 * and P3.
	 */
	private JdbcTemplate.ParameterFeeder batch(String... ids) {
		return ps -> {
			for (String id : ids) {
				ps.setString(1, id);
				ps.setString(2, "P" + id);
				ps.addBatch();
			}
		};
	}

	@Test
	public void executeUpdateAndBatches() throws SQLException {
		db.execute(INSERT, "1", "Ann");
		// executeUpdate returns the number of rows changed, 1 here.
		assertEquals(1, db.executeUpdate("update person set name = ? where id = ?", ps -> {
			ps.setString(1, "Amy");
			ps.setString(2, "1");
		}));
		db.executeBatch(INSERT, batch("2", "3"));
		// "id" and "name" are read from each Person, in that order, for the two placeholders.
		db.executeBatch(INSERT, Arrays.asList(new Person("4", "Bob"), new Person("5", "Cid")), Person.class, "id", "name");
		assertEquals(Arrays.asList("1=Amy", "2=P2", "3=P3", "4=Bob", "5=Cid"), rows());
		// a null property is bound as SQL NULL, in a text column and in a numeric one
		db.execute("create table if not exists pet(name varchar(10), age int)");
		db.execute("delete from pet");
		db.executeBatch("insert into pet values(?, ?)", Arrays.asList(new Pet(null, 2), new Pet("Rex", null)), Pet.class, "name", "age");
		assertEquals("1", db.getString("select count(*) from pet where name is null and age = 2"));
		assertEquals("1", db.getString("select count(*) from pet where name = 'Rex' and age is null"));
	}

	@Test
	public void failingBatchRowLeavesNothingWritten() throws SQLException {
		db.execute(INSERT, "1", "Ann");
		// The second row repeats the primary key "1". The final assertion shows that row "2" of
		// the same batch is not kept either.
		assertThrows(SQLException.class, () -> db.executeBatch(INSERT, batch("2", "1")));
		assertThrows(SQLException.class, () -> db.executeBatch(INSERT,
				Arrays.asList(new Person("3", "Cid"), new Person("1", "Dan")), Person.class, "id", "name"));
		assertEquals(Arrays.asList("1=Ann"), rows());
	}

	@Test
	public void retryTriesFailingFactoryTwice() {
		AtomicInteger calls = new AtomicInteger();
		JdbcTemplate failing = new JdbcTemplate((ConnectionFactory) () -> {
			calls.incrementAndGet();
			throw new SQLException("down");
		});
		// Two retries mean two connection attempts in all, as the count below shows. The small
		// interval keeps the test quick.
		failing.setRetryTimes(2);
		failing.setRetryInterval(1);
		assertThrows(SQLException.class, () -> failing.getString("select 1 from dual"));
		assertEquals(2, calls.get());
	}

	@Test
	public void addUpdateWithKeyAndDeleteByNamesAndIds() throws SQLException {
		for (String id : new String[] { "1", "2", "3", "4", "5" }) {
			// The column names are given in upper case, while the table was declared in lower
			// case.
			db.add("person", Arrays.asList("ID", "NAME"), Arrays.<Object>asList(id, "P" + id));
		}
		// The key column id selects the row, so row 2's name becomes Bea.
		db.update("person", new String[] { "id" }, new ArrayList<String>(Arrays.asList("id", "NAME")),
				new ArrayList<Object>(Arrays.<Object>asList("2", "Bea")));
		// Deletes the row where both ID and NAME match, which removes row 1.
		db.delete("person", Arrays.asList("ID", "NAME"), Arrays.<Object>asList("1", "P1"));
		// Deletes every row whose ID is in the array, here 3 and 4.
		db.delete("person", "ID", new String[] { "3", "4" });
		assertEquals(Arrays.asList("2=Bea", "5=P5"), rows());
	}

	@Test
	public void dbUtilTransactionHelpersRollBackAndCommit() throws SQLException {
		try (Connection conn = ds.getConnection()) {
			DbUtil.beginTransaction(conn);
			JdbcTemplate.execute(conn, INSERT, ps -> { ps.setString(1, "1"); ps.setString(2, "Ann"); });
			// The rollback discards the insert of "1", while the later commit keeps "2".
			DbUtil.rollBackTransaction(conn);
			JdbcTemplate.execute(conn, INSERT, ps -> { ps.setString(1, "2"); ps.setString(2, "Bob"); });
			DbUtil.commitTransaction(conn);
		}
		assertEquals(Arrays.asList("2=Bob"), rows());
		// a commit that cannot reach the database fails the caller
		Connection lost = ds.getConnection();
		DbUtil.beginTransaction(lost);
		// Closing the connection before the commit makes commitTransaction fail with
		// ServiceException.
		lost.close();
		assertThrows(ServiceException.class, () -> DbUtil.commitTransaction(lost));
	}
}
