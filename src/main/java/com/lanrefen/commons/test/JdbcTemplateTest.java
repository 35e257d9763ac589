package com.lanrefen.commons.test;

import com.lanrefen.commons.db.ConnectionFactory;
import com.lanrefen.commons.db.JdbcTemplate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JdbcTemplateTest {

	/**
	 * Calls delete on TAXI_INFO with key column TAXINO and one id. The test has no assertions.
	 */
	@Test
	public void delete() throws SQLException {

		ConnectionFactory connectionFactory =null;
		JdbcTemplate db = new JdbcTemplate(connectionFactory);

		List<String> paramNameList = new ArrayList<String>();
		paramNameList.add("TAXINO");
		List<Object> valueList = new ArrayList<Object>();
		valueList.add("wwww");


		String[] keySet = {"TAXINO"};
		String[] ids = {"ss"};
		db.delete("TAXI_INFO", "TAXINO", ids);

	}
}
