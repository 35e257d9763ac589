/*
 * Shows that ServiceAssert treats whitespace as blank and joins the message parts, with no
 * separator, into the ServiceException.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ServiceAssertTest {

	@Test
	public void exceptionCarriesCodeAndJoinedMessage() {
		try {
			ServiceAssert.notBlank(" ", 200139, "key can not be blank,", "key:", "id");
			fail();
		} catch (ServiceException e) {
			assertEquals(200139, e.getErrorCode());
			assertEquals("key can not be blank,key:id", e.getMessage());
		}
	}

}
