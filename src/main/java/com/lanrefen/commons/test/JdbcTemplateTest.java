/*
 * JUnit test that builds a JdbcTemplate from a ConnectionFactory and calls delete with table
 * TAXI_INFO, column TAXINO and the single id "ss".
 */
package com.lanrefen.commons.test;

import com.lanrefen.commons.db.ConnectionFactory;
import com.lanrefen.commons.db.JdbcTemplate;

import java.sql.SQLException;

import org.junit.Test;

public class JdbcTemplateTest {

	@Test
	public void delete() throws SQLException {

		ConnectionFactory connectionFactory =null;
		JdbcTemplate db = new JdbcTemplate(connectionFactory);

		String[] ids = {"ss"};
		db.delete("TAXI_INFO", "TAXINO", ids);

	}
}
