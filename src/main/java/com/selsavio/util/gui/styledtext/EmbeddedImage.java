package com.selsavio.util.gui.styledtext;

import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.graphics.Image;

/**
 * Represents an embedded image in a document.
 */
public class EmbeddedImage {
	public Image image;
	public byte[] data;
	public String filename;
	public int offset;
	
	/**
	 * This is an internal flag to the autoemailer to make sure it doesn't save 
	 * the same file multiple times.
	 */
	public boolean wasSavedByAutoEmailer = false;

	/**
	 * The image is null when the bytes are not a readable image format, and callers must check it,
	 * as the drop handler does. IOException comes only from reading the file.
	 */
	public static EmbeddedImage fromFile(File file) throws IOException {
		EmbeddedImage im = new EmbeddedImage();
		im.data = SUtility.readFileFromDisk(file.getAbsolutePath());
		im.image = SGuiUtil.createSWTImageFromBytes(im.data);
		im.filename = file.getName();
		return im;
	}

	public static EmbeddedImage fromJar(Class<?> clazz, String filename) {
		EmbeddedImage im = new EmbeddedImage();
		im.data = SUtility.readFileFromJar(clazz, filename);
		im.image = SGuiUtil.createSWTImageFromBytes(im.data);
		// Unlike fromFile, a jar image that cannot be decoded fails at once instead of returning a
		// null image.
		if (im.image == null)
			throw new AssertionError("failed to load jar image");
		im.filename = filename;
		return im;
	}

	/**
	 * Returns this so setters can be chained.
	 */
	public EmbeddedImage setOffset(int integer) {
		offset = integer;
		return this;
	}

	public EmbeddedImage setWasSavedByAutoEmailer(boolean b) {
		wasSavedByAutoEmailer = b;
		return this;
	}

}
