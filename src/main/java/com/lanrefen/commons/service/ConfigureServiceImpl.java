/*
 * Loads property resources into one shared Properties object and answers key lookups from it.
 * Later resources override earlier ones with the same key, and keys accumulate across setResource
 * calls.
 */
package com.lanrefen.commons.service;

import com.lanrefen.commons.JsztConstants;
import com.lanrefen.commons.ioc.TypeAssemblee;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

@TypeAssemblee(value = ConfigureService.class)
public class ConfigureServiceImpl implements ConfigureService {

	private static Logger logger = Logger.getLogger(JsztConstants.APP_LOG_NAME);

	private Properties props = new Properties();

	@Override
	public void setResource(Resource[] res) {
		// A null or empty array leaves the loaded properties unchanged.
		if(ArrayUtils.isNotEmpty(res)) {
			InputStream in = null;
			try {
				for(Resource resource : res) {
					in = resource.getInputStream();
					props.load(in);
					// 每个资源读完即关闭,避免前面的流泄漏
					try {
						in.close();
					} catch (IOException e) {
						logger.error("close error. ", e);
					}
					in = null;
				}
			}catch (Exception e) {
				// A failure stops the loop; resources read before it stay loaded.
				logger.error("config error. ", e);
			}finally {
				// Non-null only when a failure interrupted a resource before its close.
				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.error("close error. ", e);
					}
				}
			}
		}
	}


	@Override
	public String getConfig(String key) {
		// Null for a key that no resource defined.
		return props.getProperty(key);
	}

}
