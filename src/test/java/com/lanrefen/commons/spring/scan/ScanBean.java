/*
 * Bean in the scanned packages whose fields the assembler fills from annotations: config by type
 * ConfigureService and db by the bean name db, both checked as context singletons.
 */
package com.lanrefen.commons.spring.scan;

import com.lanrefen.commons.db.JdbcTemplate;
import com.lanrefen.commons.ioc.NameAware;
import com.lanrefen.commons.ioc.TypeAware;
import com.lanrefen.commons.service.ConfigureService;

/** A bean inside AnnoAssembler's scan packages. */
public class ScanBean {

	@TypeAware(ConfigureService.class)
	private ConfigureService config;

	@NameAware("db")
	private JdbcTemplate db;

	public ConfigureService getConfig() { return config; }
	public void setConfig(ConfigureService config) { this.config = config; }
	public JdbcTemplate getDb() { return db; }
	public void setDb(JdbcTemplate db) { this.db = db; }
}
