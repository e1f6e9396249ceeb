/*
 * Writes barcode and picture files under a scratch folder and reads them back with ImageIO. The
 * barcode is decoded by decodeCode39, which measures bar and space widths along one row and looks
 * up each nine-element pattern in a small Code 39 table. The picture tests resize, convert to JPEG
 * and inspect files through ImageUtils and ConvertImg, and check that the image type comes from
 * the file's content.
 */
package com.ecommerce.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Barcode images (BarCode), and pictures resized, converted and inspected (ImageUtils,
 * ConvertImg over the image codec stand-in and AnimatedGifEncoder). The files are made under
 * target/images-test.
 */
public class ImagesTest {

	private static File dir;

	@BeforeClass
	public static void makeDir() {
		// Set before the tests draw anything, so no display is needed.
		System.setProperty("java.awt.headless", "true");
		dir = new File("target/images-test").getAbsoluteFile();
		dir.mkdirs();
	}

	/** An 80 x 60 picture: the left half red, the right half blue. */
	private static BufferedImage picture() {
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 60);
		g.setColor(Color.BLUE);
		g.fillRect(40, 0, 40, 60);
		g.dispose();
		return image;
	}

	private static String write(String name, String format) throws Exception {
		File file = new File(dir, name);
		assertTrue(ImageIO.write(picture(), format, file));
		return file.getPath();
	}

	private static String path(String name) {
		return new File(dir, name).getPath();
	}

	private static void assertSize(int width, int height, double[] size) {
		// Sizes must match exactly: the tolerance is 0.
		assertArrayEquals(new double[] { width, height }, size, 0);
	}

	/** Red, green and blue of a pixel, each within 16 of the expected colour (JPEG is lossy). */
	private static void assertColour(Color expected, int rgb) {
		Color colour = new Color(rgb);
		assertTrue(colour.toString(), Math.abs(colour.getRed() - expected.getRed()) < 16
				&& Math.abs(colour.getGreen() - expected.getGreen()) < 16 && Math.abs(colour.getBlue() - expected.getBlue()) < 16);
	}

	// Code 39: the nine elements of a symbol, bar and space by turn, 1 for a wide one
	private static final Map<String, Character> CODE39 = new HashMap<>();
	static {
		// Only the symbols these tests need; the pattern is the key, so decoding is one lookup.
		String[][] table = { { "*", "010010100" }, { "A", "100001001" }, { "B", "001001001" }, { "1", "100100001" },
				{ "2", "001100001" }, { "3", "101100000" } };
		for (String[] row : table) {
			CODE39.put(row[1], row[0].charAt(0));
		}
	}

	/** Reads the Code 39 symbols across the bars, a quarter of the way down the image. */
	private static String decodeCode39(BufferedImage image) {
		int y = image.getHeight() / 4;
		List<Integer> runs = new ArrayList<>();
		boolean dark = false;
		int run = 0;
		boolean started = false;
		for (int x = 0; x < image.getWidth(); x++) {
			Color c = new Color(image.getRGB(x, y));
			boolean isDark = c.getRed() + c.getGreen() + c.getBlue() < 3 * 128;
			// Light pixels before the first bar are skipped, so the first run is always a bar.
			if (!started) {
				if (!isDark) {
					continue;
				}
				started = true;
				dark = true;
			}
			if (isDark == dark) {
				run++;
			} else {
				// A colour change closes the current run and starts a new one of length 1.
				runs.add(run);
				run = 1;
				dark = isDark;
			}
		}
		// A final bar run is kept; a trailing light run is never added.
		if (dark) {
			runs.add(run);
		}
		// Wide and narrow are told apart by the midpoint of the shortest and longest runs: with
		// narrow 2 and wide 5, a run is wide when twice its length exceeds 7, so 2 gives 4 and is
		// narrow, while 5 gives 10 and is wide.
		int min = runs.stream().min(Integer::compare).get();
		int max = runs.stream().max(Integer::compare).get();
		StringBuilder text = new StringBuilder();
		// Each symbol takes nine runs and then one gap before the next, hence the step of 10; an
		// unknown pattern appends ?.
		for (int i = 0; i + 9 <= runs.size(); i += 10) {
			StringBuilder pattern = new StringBuilder();
			for (int j = i; j < i + 9; j++) {
				pattern.append(runs.get(j) * 2 > min + max ? '1' : '0');
			}
			Character symbol = CODE39.get(pattern.toString());
			text.append(symbol == null ? '?' : symbol);
		}
		return text.toString();
	}

	@Test
	public void barcodeIsACode39JpegOfTheTextWithoutItsFirstHyphen() throws Exception {
		// The hyphen is left out, and * marks start and stop.
		assertTrue(BarCode.makeBarCode("AB-123", path("codes/bar.jpg")));
		BufferedImage image = ImageIO.read(new File(path("codes/bar.jpg")));
		assertEquals("*AB123*", decodeCode39(image));
		assertEquals("JPG", ImageUtils.getImageModel(path("codes/bar.jpg")).getImageExtendName());

		// Text that reads null with spaces around it is refused, and no file is written.
		assertFalse(BarCode.makeBarCode(" null ", path("codes/none.jpg")));
		assertFalse(new File(path("codes/none.jpg")).exists());
	}

	@Test
	public void picturesAreResizedConvertedAndInspected() throws Exception {
		// a zero side keeps its own size
		ImageUtils.changeDimension(write("a.png", "png"), path("a-40.png"), 40, 0);
		// The other side is not scaled in proportion: 80 x 60 at width 40 gives 40 x 60, not 40 x
		// 30.
		assertSize(40, 60, ImageUtils.getPicWH(path("a-40.png")));
		// a GIF goes to the destination; the source stays as it was
		String gif = write("b.gif", "gif");
		byte[] before = Files.readAllBytes(new File(gif).toPath());
		// A ratio of 0.5 halves 80 x 60 to 40 x 30.
		ImageUtils.changeDimensionByRatio(gif, path("b-half.gif"), 0.5, 0);
		assertArrayEquals(before, Files.readAllBytes(new File(gif).toPath()));
		assertSize(40, 30, ImageUtils.getPicWH(path("b-half.gif")));
		assertEquals("GIF", ImageUtils.getImageModel(path("b-half.gif")).getImageExtendName());
		// ConvertImg resizes to the exact size given, 20 x 30, whatever the proportions.
		ConvertImg.changeDimension(gif, path("b-small.gif"), 20, 30);
		assertArrayEquals(before, Files.readAllBytes(new File(gif).toPath()));
		assertSize(20, 30, ConvertImg.getPicWH(path("b-small.gif")));
		// the same size is a copy
		ConvertImg.changeDimension(gif, path("b-copy.gif"), 80, 60);
		assertArrayEquals(before, Files.readAllBytes(new File(path("b-copy.gif")).toPath()));

		// Three routes to JPEG: from a BMP file, from a stream and through ConvertImg.
		ImageUtils.toJPG(write("c.bmp", "bmp"), path("c.jpg"));
		try (InputStream in = new FileInputStream(path("a.png"))) {
			ImageUtils.toJPG(in, path("a-stream.jpg"));
		}
		ConvertImg.toJPG(path("a.png"), path("a-convert.jpg"));
		for (String jpg : new String[] { "c.jpg", "a-stream.jpg", "a-convert.jpg" }) {
			ImageModel model = ImageUtils.getImageModel(path(jpg));
			assertEquals("JPG", model.getImageExtendName());
			assertEquals(80, model.getImageWidth());
			assertEquals(60, model.getImageHeight());
			// The size is reported as the file length in bytes, as a string.
			assertEquals(String.valueOf(new File(path(jpg)).length()), model.getImageSize());
			BufferedImage image = ImageIO.read(new File(path(jpg)));
			// The left half must stay red and the right half blue.
			assertColour(Color.RED, image.getRGB(10, 30));
			assertColour(Color.BLUE, image.getRGB(70, 30));
		}

		// A missing source, a destination equal to the source and an unknown extension are each
		// refused with ECException.
		for (String[] bad : new String[][] { { path("none.png"), path("x.png") }, { path("a.png"), path("a.png") }, { path("a.png"), path("x.unknown") } }) {
			try {
				ImageUtils.changeDimension(bad[0], bad[1], 10, 10);
				fail(bad[1]);
			} catch (ECException expected) {
				// refused
			}
		}
		// A missing file gives 0 x 0 instead of an exception.
		assertSize(0, 0, ImageUtils.getPicWH(path("none.png")));
	}

	@Test
	public void imageTypeIsToldBySignatureNotByName() throws Exception {
		// The files all end in .img, so only their content can tell the type; JPEG is reported as
		// JPG.
		String[][] cases = { { "png", "PNG" }, { "gif", "GIF" }, { "bmp", "BMP" }, { "jpeg", "JPG" } };
		for (String[] c : cases) {
			File file = new File(dir, "signature-" + c[0] + ".img");
			assertTrue(ImageIO.write(picture(), c[0], file));
			byte[] data = Files.readAllBytes(file.toPath());
			ImageModel fromFile = ImageUtils.getImageModel(file.getPath());
			// The byte-array overload must agree with the file one, and it gives the array length
			// as the size.
			ImageModel fromBytes = ImageUtils.getImageModel(data);
			assertEquals(c[1], fromFile.getImageExtendName());
			assertEquals(c[1], fromBytes.getImageExtendName());
			assertEquals(String.valueOf(data.length), fromBytes.getImageSize());
			assertEquals(80, fromBytes.getImageWidth());
			assertEquals(60, fromBytes.getImageHeight());
		}
		// a PNG named .jpg is still a PNG
		File misnamed = new File(dir, "really-png.jpg");
		Files.copy(new File(dir, "signature-png.img").toPath(), misnamed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertEquals("PNG", ImageUtils.getImageModel(misnamed.getPath()).getImageExtendName());
	}
}
