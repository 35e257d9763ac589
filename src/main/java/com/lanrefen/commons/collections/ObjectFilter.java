package com.lanrefen.commons.collections;

/**
 * Predicate deciding whether an object is accepted.
 */
public interface ObjectFilter<T> {

	/**
	 * Use the specified parameter to perform a test that returns true or false.
	 * 
	 * @param object
	 *        the object to evaluate, may be null
	 * @return true or false
	 */
	boolean accept(T object);

}
