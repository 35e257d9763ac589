/*
 * Parent test bean holding the @Fieldable driverNo field that repoBean inherits and uses as its
 * @Table key.
 */
package com.lanrefen.commons.test;

import com.lanrefen.commons.util.Fieldable;

public class Dad {

	@Fieldable
	private String driverNo;

	public String getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}
}
