/*
 * Exercises DbUtil, ServiceUtil, ConfigUtil and the annotation wiring against one Spring context
 * whose beans include Plain, Aware and Ticker. loadContext gives the main database and the otherDb
 * connection factory car tables with different rows, so each result shows which database a query
 * ran on. The tests share the context's singletons, so anything one test registers is still there
 * for the others.
 */
package com.lanrefen.commons.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.lanrefen.commons.db.ConnectionFactory;
import com.lanrefen.commons.db.ErrorCode;
import com.lanrefen.commons.db.JdbcTemplate;
import com.lanrefen.commons.ioc.AnnotationAware;
import com.lanrefen.commons.ioc.TypeAware;
import com.lanrefen.commons.service.ConfigureService;
import com.lanrefen.commons.spring.scan.ScanBean;
import com.lanrefen.commons.util.ConfigUtil;
import com.lanrefen.commons.util.DbUtil;
import com.lanrefen.commons.util.Fieldable;
import com.lanrefen.commons.util.ServiceException;
import com.lanrefen.commons.util.ServiceUtil;
import com.lanrefen.commons.util.Table;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.lucene.document.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The Spring helpers in the one shared context of spring/context.xml, loaded once and never closed:
 * ServiceUtil keeps its factory and its service cache in static fields.
 */
public class SpringHelpersTest {

	@Table(name = "car", key = "id")
	public static class Car {
		@Fieldable
		private Integer id;
		@Fieldable
		private String name;
		public Integer getId() { return id; }
		public void setId(Integer id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/** Outside the scan packages. */
	public static class Plain {
		@TypeAware(ConfigureService.class)
		private ConfigureService config;
		public ConfigureService getConfig() { return config; }
		public void setConfig(ConfigureService config) { this.config = config; }
	}

	@AnnotationAware
	public static class Aware extends Plain {
	}

	public static class Ticker {
		/**
		 * Static so the instance the scheduler calls and the test share it; two ticks are awaited.
		 */
		static final CountDownLatch TICKS = new CountDownLatch(2);
		/**
		 * volatile because the scheduler thread writes it and the test thread reads it.
		 */
		static volatile boolean neverCalled = true;
		public void tick() { TICKS.countDown(); }
		public void never() { neverCalled = false; }
	}

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void loadContext() throws SQLException {
		// Set before the context is built so Quartz sees it when it starts.
		System.setProperty("org.terracotta.quartz.skipUpdateCheck", "true");
		context = new ClassPathXmlApplicationContext("spring/context.xml");
		JdbcTemplate main = ServiceUtil.getService(JdbcTemplate.class);
		main.execute("create table car(id int primary key, name varchar(20))");
		main.execute("insert into car values(1, 'Audi'), (2, 'Benz')");
		// otherDb is fetched by id and cast to ConnectionFactory; its car table holds only row 7,
		// so a result of Zed proves the named-factory query ran there.
		JdbcTemplate other = new JdbcTemplate((ConnectionFactory) ServiceUtil.getService("otherDb"));
		other.execute("create table car(id int primary key, name varchar(20))");
		other.execute("insert into car values(7, 'Zed')");
	}

	@Test
	public void dbUtilRunsSqlByKeyOnServiceAndNamedFactory() {
		// Without a factory name the query runs on the main database, where id 2 is Benz.
		assertEquals("Benz", DbUtil.getItemByKey("car.byId", Car.class, 2).getName());
		List<Car> others = DbUtil.getListByKey("otherDb", "car.all", Car.class);
		assertEquals(1, others.size());
		assertEquals("Zed", others.get(0).getName());
		assertThrows(ServiceException.class, () -> DbUtil.getListByKey("no.such.key", Car.class));
	}

	@Test
	public void luceneDocumentPerRowWithEntityId() {
		List<Document> docs = DbUtil.getLuceneDocList("select id, name from car order by id", Car.class);
		assertEquals(2, docs.size());
		// Rows come back ordered by id, so index 1 is id 2; entityId holds the key as text.
		assertEquals("2", docs.get(1).get("entityId"));
		assertEquals("Benz", docs.get(1).get("name"));
	}

	@Test
	public void annoAssemblerWiresScannedAndAnnotationAwareBeansOnly() {
		ScanBean scanned = ServiceUtil.getService(ScanBean.class);
		assertSame(ServiceUtil.getService(ConfigureService.class), scanned.getConfig());
		assertSame(ServiceUtil.getService(JdbcTemplate.class), scanned.getDb());
		// plainBean is outside the scan packages and unmarked, so its field stays null; awareBean
		// gets it filled through @AnnotationAware on its class.
		assertNull(ServiceUtil.<Plain>getService("plainBean").getConfig());
		assertNotNull(ServiceUtil.<Aware>getService("awareBean").getConfig());
	}

	@Test
	public void serviceUtilFindsByClassAndIdAndRegistersOnce() {
		JdbcTemplate db = ServiceUtil.getService(JdbcTemplate.class);
		assertSame(db, ServiceUtil.getBean(JdbcTemplate.class));
		assertSame(db, ServiceUtil.getService("JdbcTemplate"));
		StringBuilder registered = new StringBuilder();
		ServiceUtil.registService(StringBuilder.class, registered);
		assertSame(registered, ServiceUtil.getService("StringBuilder"));
		// Registering the same class twice throws; the StringBuilder stays in the static service
		// cache for the rest of the JVM.
		assertThrows(ServiceException.class, () -> ServiceUtil.registService(StringBuilder.class, registered));
	}

	@Test
	public void laterResourceOverridesKeyAndMissingKeyFails() {
		assertEquals("hi", ConfigUtil.getConfig("greeting"));
		// car.all reads back as its query text, the same key DbUtil ran above.
		assertEquals("select id, name from car order by id", ConfigUtil.getConfig("car.all"));
		ServiceException e = assertThrows(ServiceException.class, () -> ConfigUtil.getConfig("no.such.key"));
		assertEquals(ErrorCode.SQL_NOT_FIND, e.getErrorCode());
	}

	@Test
	public void timerEntryMakesQuartzCallTheMethodAndShortEntryNothing() throws InterruptedException {
		// Two ticks of the every-second cron leave time for the short entry to have fired too.
		assertTrue(Ticker.TICKS.await(5, TimeUnit.SECONDS));
		// neverCalled stays true only if nothing ran never() during the two ticks.
		assertTrue(Ticker.neverCalled);
	}
}
