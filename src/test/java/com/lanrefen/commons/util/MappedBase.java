/*
 * Parent of MappedCar supplying region, a mapped column that is also part of its key.
 */
package com.lanrefen.commons.util;

public class MappedBase {

	@Fieldable
	private String region;

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}
