/*
 * Supplies a JDBC Connection on demand, throwing SQLException on failure.
 */
package com.lanrefen.commons.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionFactory {

	Connection getConnection() throws SQLException;

}
