package com.lanrefen.commons.domain;

import java.io.Serializable;

/**
 * Serializable domain object that exposes its identifier as a string.
 */
public interface Entity extends Serializable {

	public String getEntityId();

}
