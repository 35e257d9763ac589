package com.lanrefen.commons.db;

/**
 * Takes no arguments and returns nothing, so any result must travel through the implementor's own
 * state.
 */
public interface Callback {

	/**
	 * Callback method once the invoking is done.
	 */
	void callback();

}
