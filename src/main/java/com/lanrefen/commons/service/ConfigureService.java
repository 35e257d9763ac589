/*
 * Contract for loading property resources and reading values by key.
 */
package com.lanrefen.commons.service;

import org.springframework.core.io.Resource;

public interface ConfigureService {
	public void setResource(Resource[] res);
	
	public String getConfig(String key);
}
