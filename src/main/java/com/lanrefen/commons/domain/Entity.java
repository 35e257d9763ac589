package com.lanrefen.commons.domain;

import java.io.Serializable;

/**
 * Serializable domain object that exposes its identifier as a string.
 */
public interface Entity extends Serializable {

	public String getEntityId();

	/**
	 * A new copy of this entity; ObjUtil.clone hands out copies of one cached prototype.
	 */
	public Entity clone();

}
