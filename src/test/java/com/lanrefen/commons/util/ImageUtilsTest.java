/*
 * Checks ImageUtils merging, cutting and text writing by reading back pixel colours at chosen
 * points. pngs() makes the first image 12 wide and the others 10, so the merge checks show how a
 * wider image is fitted into the 10 by 8 cells they expect.
 */
package com.lanrefen.commons.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanrefen.commons.domain.PicWord;

public class ImageUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Color[] RGB = { Color.RED, Color.GREEN, Color.BLUE };

	/** A w x h image, left half in c1 and right half in c2. */
	private static BufferedImage image(int w, int h, Color c1, Color c2) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c1);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(c2);
		// The right fill takes w - w/2 columns so odd widths are covered too; for w 12, red is x 0
		// to 5 and blue 6 to 11.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		return img;
	}

	/** The first image is wider than the others, with a blue right edge. */
	private List<String> pngs() throws Exception {
		List<String> paths = new ArrayList<String>();
		for (Color c : RGB) {
			File f = tmp.newFile(paths.size() + ".png");
			// First image is 12 by 8 with a red left half and a blue right half; the others are 10
			// by 8 solid green and solid blue.
			ImageIO.write(paths.isEmpty() ? image(12, 8, c, Color.BLUE) : image(10, 8, c, c), "png", f);
			paths.add(f.getPath());
		}
		return paths;
	}

	private static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xffffff;
	}

	/** Near the given colour, for lossy JPEG output. */
	private static void near(Color c, BufferedImage img, int x, int y) {
		Color p = new Color(img.getRGB(x, y));
		assertTrue(p + " at " + x + "," + y, Math.abs(p.getRed() - c.getRed()) < 40
				&& Math.abs(p.getGreen() - c.getGreen()) < 40 && Math.abs(p.getBlue() - c.getBlue()) < 40);
	}

	@Test
	public void picMergeThreeInTwoColumnsByFile() throws Exception {
		File out = ImageUtils.picMerge(pngs(), new File(tmp.getRoot(), "m.png").getPath(), 2);
		BufferedImage img = ImageIO.read(out);
		// Three images in two columns make two rows of 10 by 8 cells, 20 by 16 in all.
		assertEquals(20, img.getWidth());
		assertEquals(16, img.getHeight());
		// x 5 of the first cell is still red, which holds only if the extra two columns are cut
		// from the right; scaling 12 to 10 would map x 5 to source x 6, which is blue.
		assertEquals(0xff0000, rgb(img, 5, 4));
		assertEquals(0x00ff00, rgb(img, 15, 4));
		assertEquals(0x0000ff, rgb(img, 5, 12));
		assertEquals(0, rgb(img, 15, 12));
	}

	@Test
	public void picMergeThreeInTwoColumnsByBytes() throws Exception {
		List<byte[]> pics = new ArrayList<byte[]>();
		for (String path : pngs())
			pics.add(Files.readAllBytes(new File(path).toPath()));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(ImageUtils.picMerge(pics, 2)));
		assertEquals(20, img.getWidth());
		assertEquals(16, img.getHeight());
		// Points sit away from cell edges so JPEG blur does not reach them.
		near(Color.RED, img, 3, 3);
		near(Color.GREEN, img, 16, 3);
		near(Color.BLUE, img, 3, 12);
		near(Color.BLACK, img, 16, 12);
	}

	@Test
	public void picMergeXYAcrossAndDown() throws Exception {
		List<String> pngs = pngs();
		BufferedImage x = ImageIO.read(ImageUtils.picMergeXY(pngs, new File(tmp.getRoot(), "x.png").getPath(), true));
		assertEquals(30, x.getWidth());
		assertEquals(8, x.getHeight());
		// Across: x 25 lies in the third 10-wide cell, blue.
		assertEquals(0x0000ff, rgb(x, 25, 4));
		BufferedImage y = ImageIO.read(ImageUtils.picMergeXY(pngs, new File(tmp.getRoot(), "y.png").getPath(), false));
		assertEquals(10, y.getWidth());
		assertEquals(24, y.getHeight());
		// Down: y 12 and y 20 fall in the second and third 8-high cells.
		assertEquals(0x00ff00, rgb(y, 5, 12));
		assertEquals(0x0000ff, rgb(y, 5, 20));
	}

	@Test
	public void picMergeXYCutsLargerImageToSmallestCell() throws Exception {
		File big = tmp.newFile("big.png"), small = tmp.newFile("small.png");
		ImageIO.write(image(12, 8, Color.RED, Color.BLUE), "png", big);
		ImageIO.write(image(10, 8, Color.GREEN, Color.GREEN), "png", small);
		BufferedImage x = ImageIO.read(ImageUtils.picMergeXY(Arrays.asList(big.getPath(), small.getPath()),
				new File(tmp.getRoot(), "mixed.png").getPath(), true));
		assertEquals(20, x.getWidth());
		// Columns 0 to 9 of the 12-wide image remain: red at 0, blue at 9, and the small image
		// begins at 10, so the right two columns are dropped.
		assertEquals(0xff0000, rgb(x, 0, 7));
		assertEquals(0x0000ff, rgb(x, 9, 7));
		assertEquals(0x00ff00, rgb(x, 10, 7));
	}

	@Test
	public void cuttingKeepsTheRegion() throws Exception {
		File src = tmp.newFile("src.png");
		ImageIO.write(image(20, 20, Color.RED, Color.BLUE), "png", src);
		// Arguments are x 8, y 5, width 6, height 4; the red-blue border at source x 10 lands at
		// output x 2.
		File cut = ImageUtils.cutting(src.getPath(), new File(tmp.getRoot(), "cut.png").getPath(), 8, 5, 6, 4);
		BufferedImage img = ImageIO.read(cut);
		assertEquals(6, img.getWidth());
		assertEquals(4, img.getHeight());
		assertEquals(0xff0000, rgb(img, 1, 1));
		assertEquals(0x0000ff, rgb(img, 2, 1));
	}

	/**
	 * Each word is 24-point bold black with its baseline at y 24 of the 30-high picture.
	 */
	private static PicWord word(String text, int x) {
		PicWord w = new PicWord();
		w.setContent(text);
		w.setX(x);
		w.setY(24);
		w.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		w.setWordColor(Color.BLACK);
		return w;
	}

	private static int darkPixels(BufferedImage img, int x0, int x1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (new Color(img.getRGB(x, y)).getRed() < 100) n++;
		return n;
	}

	@Test
	public void picWriteWordsDrawsEachWord() throws Exception {
		File src = tmp.newFile("w.png");
		ImageIO.write(image(120, 30, Color.WHITE, Color.WHITE), "png", src);
		File out = new File(tmp.getRoot(), "w.jpg");
		// The middle word has null content; the call still succeeds and the third word is drawn
		// from x 62.
		ImageUtils.picWriteWords(src.getPath(), out.getPath(), Arrays.asList(word("WW", 2), word(null, 30), word("WW", 62)));
		BufferedImage img = ImageIO.read(out);
		assertTrue(darkPixels(img, 0, 58) > 20);
		assertTrue(darkPixels(img, 62, 120) > 20);
		// Empty content draws nothing, and the output file is overwritten with the clean picture.
		ImageUtils.picWriteWords(src.getPath(), out.getPath(), Arrays.asList(word("", 2)));
		assertEquals(0, darkPixels(ImageIO.read(out), 0, 120));
	}
}
