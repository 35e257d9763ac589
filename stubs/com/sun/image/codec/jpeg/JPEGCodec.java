/*
 * Stand-in for the JDK 6 JPEG codec factory, which no JDK since 7 and no registry holds. The
 * encoder it makes hands the work to javax.imageio and writes a real JPEG.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage image) throws IOException {
				if (!ImageIO.write(image, "jpg", out)) {
					throw new IOException("no JPEG writer for this image");
				}
			}
		};
	}

}
