/*
 * Stand-in for the JDK 6 JPEG encoder interface, which no JDK since 7 and no registry holds.
 * ImageUtils.resize calls encode alone.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	void encode(BufferedImage image) throws IOException;

}
