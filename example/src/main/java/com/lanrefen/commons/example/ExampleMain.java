package com.lanrefen.commons.example;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.lanrefen.commons.db.JdbcTemplate;
import com.lanrefen.commons.db.JdbcTemplate.ParameterFeeder;
import com.lanrefen.commons.util.ConfigUtil;
import com.lanrefen.commons.util.DbUtil;
import com.lanrefen.commons.util.ServiceUtil;

/**
 * Starts Spring from example-context.xml and puts a few of the library's helpers to work.
 */
public class ExampleMain {

	public static void main(String[] args) {
		ClassPathXmlApplicationContext context = null;
		int status = 0;
		try {
			context = new ClassPathXmlApplicationContext("example-context.xml");
			// SQL by key; a null factory name selects the JdbcTemplate bean
			DbUtil.executeByKey(null, "item.create");
			DbUtil.executeByKey(null, "item.insert", 1, "apple", 10);
			DbUtil.executeByKey(null, "item.insert", 2, "pear", 20);
			printItems("rows after insert:");

			// upserts: merge updates the existing id 2, mergeUpdate inserts the new id 3
			JdbcTemplate db = ServiceUtil.getService(JdbcTemplate.class);
			String mergeSql = ConfigUtil.getConfig("item.merge");
			db.merge(mergeSql, feeder(2, "pear (merged)", 25));
			db.mergeUpdate(mergeSql, feeder(3, "plum (mergeUpdate)", 30));
			printItems("rows after merge and mergeUpdate:");

			ExampleBean bean = context.getBean("exampleBean", ExampleBean.class);
			System.out.println("configured value (@TypeAware field): " + bean.getGreeting());

			if (bean.awaitTick(10)) {
				System.out.println("timer exampleBean.tick has run once, " + new Date());
			} else {
				System.out.println("timer exampleBean.tick did not run within 10 s");
				status = 1;
			}
		} catch (Throwable e) {
			// Errors too (merge without the JVM flag throws IllegalAccessError), so the exit is reached
			e.printStackTrace();
			status = 1;
		} finally {
			if (context != null) {
				context.close();
			}
		}
		// the Quartz threads of MethodTimerFactory do not end by themselves
		System.exit(status);
	}

	private static void printItems(String title) {
		System.out.println(title);
		List<Item> items = DbUtil.getListByKey("item.list", Item.class);
		for (Item item : items) {
			System.out.println("  " + item);
		}
	}

	/**
	 * Binds (id, name, qty) in the order of the merge statement's values.
	 */
	private static ParameterFeeder feeder(final int id, final String name, final int qty) {
		return new ParameterFeeder() {
			public void setParameter(PreparedStatement ps) throws SQLException {
				ps.setInt(1, id);
				ps.setString(2, name);
				ps.setInt(3, qty);
			}
		};
	}

}
