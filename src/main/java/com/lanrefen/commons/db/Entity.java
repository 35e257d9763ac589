/*
 * Marks cached objects; getId gives the key of each Repository map entry.
 */
package com.lanrefen.commons.db;

/**
 * 所有平台的POJO均需继承Entity接口.
 */
@Deprecated
public interface Entity{

	String getId();

}
