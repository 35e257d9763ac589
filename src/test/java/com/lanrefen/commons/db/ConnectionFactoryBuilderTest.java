/*
 * Checks that a ConnectionFactoryBuilder chain tries its sources in order, using in-memory H2
 * databases and lambda factories.
 */
package com.lanrefen.commons.db;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

public class ConnectionFactoryBuilderTest {

	@Test
	public void chainFallsOverToNextSource() throws SQLException {
		JdbcDataSource bad = new JdbcDataSource(), good = new JdbcDataSource();
		// H2 refuses this URL because of the unknown setting, so the chain has to move on to the
		// second source.
		bad.setURL("jdbc:h2:mem:cfbuilder;NO_SUCH_SETTING=1");
		good.setURL("jdbc:h2:mem:cfbuilder;MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Connection c = ConnectionFactoryBuilder.valueOf(bad, good).getConnection()) {
			assertTrue(c.isValid(1));
		}
	}

	@Test
	public void chainRethrowsLastFailure() {
		ConnectionFactory first = () -> { throw new SQLException("first"); };
		ConnectionFactory last = () -> { throw new SQLException("last"); };
		try {
			// A null entry in the chain does not stop it. When every factory fails, the exception
			// that surfaces is the last one's.
			ConnectionFactoryBuilder.valueOf(new ConnectionFactory[] { first, null, last }).getConnection();
			fail();
		} catch (SQLException e) {
			assertEquals("last", e.getMessage());
		}
	}

}
