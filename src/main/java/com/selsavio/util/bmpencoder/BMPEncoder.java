/*
 * Turns in-memory images into BMP bytes through a native library that is loaded when the class
 * initialises. The public methods pass the image's raw pixel array, width and height to the native
 * methods of one shared instance. main times 100 grayscale encodes of a test PNG and writes the
 * last result to a file.
 */
package com.selsavio.util.bmpencoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BMPEncoder {
	static {
		System.loadLibrary("BMPEncoder");
	}
	
	private native byte[] _encode_rgba(int[] pix, int width, int height);
	private native byte[] _encode_graybyte(byte[] pix, int width, int height);
	private static BMPEncoder be = new BMPEncoder();
	
	/**
	 * The image must be backed by an int pixel buffer such as TYPE_INT_ARGB, or the cast throws
	 * ClassCastException.
	 */
	public static byte[] encode_argb(BufferedImage img) {
		DataBuffer buffer = img.getRaster().getDataBuffer();
		final int[] data = ((DataBufferInt) buffer).getData();
		return be._encode_rgba(data, img.getWidth(), img.getHeight());
	}

	/**
	 * Requires a byte-backed raster such as TYPE_BYTE_GRAY, which holds one byte per pixel.
	 */
	public static byte[] encode_gray(BufferedImage img) {
		DataBuffer buffer = img.getRaster().getDataBuffer();
		final byte[] data = ((DataBufferByte) buffer).getData();
		return be._encode_graybyte(data, img.getWidth(), img.getHeight());
	}

	public static void main(String[] args) {
		BufferedImage test = null;
		try {
			test = ImageIO.read(new File("test_label_n.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Drawing the PNG into a TYPE_BYTE_GRAY image converts it to the byte layout that the
		// grayscale encoder reads.
		BufferedImage img = new BufferedImage(test.getWidth(), test.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g2 = img.createGraphics();
		g2.drawImage(test, null, 0, 0);
		byte[] b = null;
		long tst = System.currentTimeMillis();
		int reps = 100;
		for (int i=0; i<reps; i++) {
			final DataBuffer buffer = img.getRaster().getDataBuffer();
			final byte[] data = ((DataBufferByte) buffer).getData();
			b = be._encode_graybyte(data, test.getWidth(), test.getHeight());
		}
		long tend = System.currentTimeMillis();
		System.out.println("Time: "+(tend-tst)+"ms ("+(((double)(tend-tst))/reps)+" per image)");
		
		try {
			FileOutputStream fo = new FileOutputStream(new File("test.bmp"));
			fo.write(b);
			fo.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Formats len bytes from start as colon-separated hex and starts a new offset-prefixed line
	 * every 8 bytes; for example, start 0 and len 10 give a 0x00 line with eight bytes, then a
	 * 0x08 line with two.
	 */
	private static String hexString(byte[] b, int start, int len) {
		String r = String.format("0x%02X ", start);
		for (int i=start; i<start+len; i++) {
			r += String.format("%02X:", b[i]);
			if (i+1!=start+len)
				if ((i+1-start) % 8 == 0)
					r += String.format("\n0x%02X ", i+1);
		}
		return r;
	}
}
