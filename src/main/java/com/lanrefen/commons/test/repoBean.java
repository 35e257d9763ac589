/*
 * Test bean that extends Dad and is mapped by @Table to DRIVER_INFO with key driverNo, a field it
 * inherits from Dad.
 */
package com.lanrefen.commons.test;

import com.lanrefen.commons.util.Fieldable;
import com.lanrefen.commons.util.Table;

@Table(name = "DRIVER_INFO", key = "driverNo")
public class repoBean extends Dad {

	private static final long serialVersionUID = 6298867170147401178L;

	@Fieldable
	private String driverName;

	private String driveLicenseNo;
	private String enableDriveCar;



	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriveLicenseNo() {
		return driveLicenseNo;
	}
	public void setDriveLicenseNo(String driveLicenseNo) {
		this.driveLicenseNo = driveLicenseNo;
	}

	public String getEnableDriveCar() {
		return enableDriveCar;
	}
	public void setEnableDriveCar(String enableDriveCar) {
		this.enableDriveCar = enableDriveCar;
	}




}
