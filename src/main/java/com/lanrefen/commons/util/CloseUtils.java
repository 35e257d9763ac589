package com.lanrefen.commons.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Quiet close of connections, statements, result sets, streams, readers and writers.
 */
public class CloseUtils {

	private final static Log logger = LogFactory.getLog(CloseUtils.class);

	/**
	 * Closes each resource that is not null, in the given order. A failure is logged and the
	 * rest are still closed.
	 */
	public static void close(AutoCloseable... resources) {
		if (resources == null) {
			return;
		}
		for (AutoCloseable resource : resources) {
			if (resource == null) {
				continue;
			}
			try {
				resource.close();
			} catch (Exception e) {
				logger.error(new StringBuilder("close fail:").append(resource).toString(), e);
			}
		}
	}

}
