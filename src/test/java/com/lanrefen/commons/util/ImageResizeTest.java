/*
 * Checks ImageUtils.resize and picWriteWord on a 200 by 100 white PNG written fresh into the
 * temporary folder.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import com.lanrefen.commons.domain.PicWord;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageResizeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String whitePicture() throws Exception {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		File f = tmp.newFile("src.png");
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	@Test
	public void resizeWritesJpegOfAskedSize() throws Exception {
		String src = whitePicture();
		File same = ImageUtils.resize(src, tmp.getRoot() + "/same.jpg", 50, 50, true);
		File exact = ImageUtils.resize(src, tmp.getRoot() + "/exact.jpg", 50, 50, false);
		// FF D8 is the JPEG start-of-image marker, so the output is JPEG although the source is
		// PNG.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, Arrays.copyOf(Files.readAllBytes(same.toPath()), 2));
		BufferedImage a = ImageIO.read(same), b = ImageIO.read(exact);
		// With true the 2:1 aspect is kept, so 50 by 50 becomes 50 by 25; with false the exact 50
		// by 50 is written.
		assertEquals("50x25 50x50", a.getWidth() + "x" + a.getHeight() + " " + b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void picWriteWordChangesPixelsWhereItWrites() throws Exception {
		PicWord word = new PicWord();
		word.setContent("Hi");
		word.setX(10);
		word.setY(60);
		word.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		word.setWordColor(Color.BLACK);
		String target = tmp.getRoot() + "/word.jpg";
		ImageUtils.picWriteWord(whitePicture(), target, word);
		BufferedImage img = ImageIO.read(new File(target));
		int inside = 0, outside = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xFF) < 100) {
					// Box around Hi drawn at x 10 with baseline y 60: from 45 pixels above the
					// baseline to 4 below, with a 2-pixel margin on the left.
					if (x >= 8 && x < 100 && y >= 15 && y < 64)
						inside++;
					else
						outside++;
				}
		assertEquals(0, outside);
		assertTrue(inside > 50);
	}

}
