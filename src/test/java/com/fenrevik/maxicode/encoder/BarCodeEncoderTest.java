/*
 * Builds one MaxiCode symbol, encodes it through barCodeEncoder into a temporary GIF file and a
 * temporary JPEG file, reads each back with ImageIO, and compares the image size with the symbol's
 * preferred size. It also checks that asking for PNG gives a false result.
 */
package com.fenrevik.maxicode.encoder;

import com.fenrevik.maxicode.MaxiCode;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * A MaxiCode symbol written to GIF and JPEG files reads back at its size.
 */
public class BarCodeEncoderTest extends TestCase {

	public void testGifAndJpegFilesDecodeAtTheSymbolSize() throws Exception {
		MaxiCode symbol = new MaxiCode();
		symbol.setPrimary("152382802000000");
		symbol.setDataToEncode("1Z00004951");
		Dimension size = symbol.getPreferredSize();
		for (String format : new String[] { "GIF", "JPEG" }) {
			File file = File.createTempFile("maxicode", "." + format);
			assertTrue(format, new barCodeEncoder(symbol, format, file.getAbsolutePath()).result);
			BufferedImage read = ImageIO.read(file);
			// The file is deleted before the asserts, so a failing check leaves no temporary file
			// behind.
			file.delete();
			assertNotNull(format, read);
			// Only the size is compared, since JPEG's lossy compression changes pixels.
			assertEquals(format, size, new Dimension(read.getWidth(), read.getHeight()));
		}
		assertFalse(new barCodeEncoder(symbol, "PNG", "unused").result);
	}
}
