/*
 * Builds a ConnectionFactory from data sources or other factories, skipping null elements. A
 * single usable source is returned directly, while several are wrapped in a chain whose
 * getConnection tries each in list order and returns the first connection obtained. An input with
 * no non-null element throws NullPointerException.
 */
package com.lanrefen.commons.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;

public abstract class ConnectionFactoryBuilder {
	
	public static ConnectionFactory valueOf(DataSource... dataSources) {
		List<ConnectionFactory> factoryList = new ArrayList<ConnectionFactory>();
		if (!ArrayUtils.isEmpty(dataSources)) {
			for(DataSource ds: dataSources){
				if (ds != null) {
					factoryList.add(new DataSourceConnectionFactory(ds));
				}
			}
			
			if (!factoryList.isEmpty()) {
				// A lone factory is returned unwrapped, so callers get a chain only when there are
				// two or more sources.
				if (factoryList.size() == 1) {
					return factoryList.get(0);
				}
				return new StaticConnectionFactoryChain(factoryList);
			}
		}
		throw new NullPointerException("illagel paramters.");
	}
	
	public static ConnectionFactory valueOf(ConnectionFactory[] connectionFactories) {
		List<ConnectionFactory> factoryList = new ArrayList<ConnectionFactory>();
		if (!ArrayUtils.isEmpty(connectionFactories)) {
			for(ConnectionFactory cf: connectionFactories){
				if (cf != null) {
					factoryList.add(cf);
				}
			}
			
			if (!factoryList.isEmpty()) {
				if (factoryList.size() == 1) {
					return factoryList.get(0);
				}
				return new StaticConnectionFactoryChain(factoryList);
			}
		}
		throw new NullPointerException("illagel paramters.");
	}
	
	static class DataSourceConnectionFactory implements ConnectionFactory {
		
		private DataSource dataSource;

		DataSourceConnectionFactory(DataSource dataSource) {
			this.dataSource = dataSource;
		}

		@Override
		public Connection getConnection() throws SQLException {
			return dataSource.getConnection();
		}
		
	}
	
	static class StaticConnectionFactoryChain implements ConnectionFactory {
		
		private List<ConnectionFactory> factoryList = new ArrayList<ConnectionFactory>();
		
		/**
		 * Keeps the given list itself as its backing list, so factories are tried in the caller's
		 * order.
		 */
		StaticConnectionFactoryChain(List<ConnectionFactory> factoryList) {
			this.factoryList = factoryList;
		}
		
		/**
		 * Unlike the list constructor, the array constructors throw on a null or empty array. They
		 * accept an array whose elements are all null, which leaves an empty chain.
		 */
		StaticConnectionFactoryChain(ConnectionFactory[] connectionFactories) {
			if (!ArrayUtils.isEmpty(connectionFactories)) {
				for(ConnectionFactory cf: connectionFactories){
					if (cf != null) {
						factoryList.add(cf);
					}
				}
			} else {
				throw new NullPointerException("connectionFactories is null.");
			}
		}
		
		StaticConnectionFactoryChain(DataSource[] dataSources) {
			if (!ArrayUtils.isEmpty(dataSources)) {
				for(DataSource ds: dataSources){
					if (ds != null) {
						factoryList.add(new DataSourceConnectionFactory(ds));
					}
				}
			} else {
				throw new NullPointerException("connectionFactories is null.");
			}
		}
		
		
		@Override
		public Connection getConnection() throws SQLException {
			// Remembers only the most recent failure; earlier SQLExceptions from the chain are
			// dropped.
			SQLException exception = null;
			for(ConnectionFactory cf: factoryList) {
				try {
					return cf.getConnection();
				} catch (SQLException e){
					exception = e;
				}
			}
			// exception is null only when the list is empty, so an empty chain returns null
			// instead of throwing.
			if (exception != null) {
				throw exception;
			}
			return null;
		}
		
	}
}
