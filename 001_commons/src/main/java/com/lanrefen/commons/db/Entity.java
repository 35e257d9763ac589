package com.lanrefen.commons.db;

/**
 * getId returns a String, matching the id type Cachable.load and CacheUnit's map keys use.
 */
public interface Entity {
	
	String getId();
}
