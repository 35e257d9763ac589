/*
 * Runs a Repository of Item over one Cachable dao backed by an in-memory H2 table, checking which
 * reads come from the cache and which reach the database. Rows written by SQL after the first load
 * show up only through get for an unknown id or through refresh.
 */
package com.lanrefen.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lanrefen.commons.util.ServiceException;

import java.sql.SQLException;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.Test;

@SuppressWarnings("deprecation")
public class RepositoryTest {

	public static class Item implements Entity {
		private String id;
		private String name;
		public Item() { }
		Item(String id, String name) { this.id = id; this.name = name; }
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** Reads the item table and counts the callbacks after each refresh. */
	class ItemDao implements Cachable<Item>, Callback {
		/**
		 * Counted per reload: 1 after the first fetch, 2 after one refresh.
		 */
		int callbacks;

		/**
		 * SQLException becomes IllegalStateException, which a failing refresh passes out to the
		 * caller.
		 */
		public List<Item> fetch() {
			try {
				return db.getList("select id, name from item", Item.class);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Reached through repo.get when the id is not cached, as with row 3.
		 */
		public Item load(String id) {
			try {
				return db.getItem("select id, name from item where id = ?", Item.class, id);
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}

		public Class<Item> getDataKlass() { return Item.class; }

		public void callback() { callbacks++; }
	}

	/**
	 * JUnit makes a new instance per test, so dao and repo start fresh; db is rebuilt in
	 * fillTable.
	 */
	private JdbcTemplate db;
	private ItemDao dao = new ItemDao();
	private Repository<Item> repo = new Repository<Item>();

	@Before
	public void fillTable() throws SQLException {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named database alive across tests, hence the drop before the
		// create.
		ds.setURL("jdbc:h2:mem:repository;MODE=Oracle;DB_CLOSE_DELAY=-1");
		db = new JdbcTemplate(ds);
		db.execute("drop table if exists item");
		db.execute("create table item(id varchar(10), name varchar(20))");
		db.execute("insert into item values('1', 'Pen'), ('2', 'Cap')");
		repo.setDaoList(List.of(dao));
		repo.init();
	}

	@Test
	public void fetchAndGetGoThroughTheDao() throws SQLException {
		assertEquals(2, repo.fetch(Item.class).size());
		assertEquals("Cap", repo.fetchMap(Item.class).get("2").getName());
		// fetchMap misses id 3, but get loads it and fetch then counts 3, so the loaded item has
		// joined the cache.
		db.execute("insert into item values('3', 'Ink')");
		assertNull(repo.fetchMap(Item.class).get("3"));
		assertEquals("Ink", repo.get(Item.class, "3").getName());
		assertEquals(3, repo.fetch(Item.class).size());
	}

	@Test
	public void refreshReloadsAndCallsBack() throws SQLException {
		repo.fetch(Item.class);
		assertEquals(1, dao.callbacks);
		db.execute("update item set name = 'Nib' where id = '1'");
		assertEquals("Nib", repo.refresh(Item.class).get("1").getName());
		assertEquals(2, dao.callbacks);
		Item tag = new Item("4", "Tag");
		repo.refresh(tag);
		assertSame(tag, repo.get(Item.class, "4"));
		// a failing reload keeps what was cached
		db.execute("drop table item");
		// Cached rows 1 and 2 plus tag 4 stay after the failed reload, giving 3.
		assertThrows(IllegalStateException.class, () -> repo.refresh(Item.class));
		assertEquals(3, repo.fetch(Item.class).size());
	}

	@Test
	public void classWithoutDaoFails100501() {
		ServiceException e = assertThrows(ServiceException.class, () -> new Repository<Item>().get(Item.class, "1"));
		assertEquals(100501, e.getErrorCode());
	}
}
