/*
 * JUnit test that prints ObjUtil.getAllFields for repoBean, then sets its inherited driverNo to
 * "222" through ObjUtil.setParamValue.
 */
package com.lanrefen.commons.test;

import com.lanrefen.commons.util.ObjUtil;

import org.junit.Test;

public class ObjUtilTest {

	@Test
	public void getField() throws SecurityException, NoSuchMethodException, NoSuchFieldException {
		System.out.println(ObjUtil.getAllFields(repoBean.class));

		repoBean v = new repoBean();

		ObjUtil.setParamValue(v, "driverNo", "222");
		System.out.println(1);

	}
}
