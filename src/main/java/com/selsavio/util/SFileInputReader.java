/*
 * Reads a whole file into a byte array: the constructor records the file's size and opens a
 * stream, readAll fills a buffer of that size, and close releases the stream.
 */
package com.selsavio.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SFileInputReader {
	FileInputStream fi;
	private long length;
	
	public SFileInputReader(String path) throws FileNotFoundException {
		File f = new File(path);
		length = f.length();
		fi = new FileInputStream(f);
	}
	
	public byte[] readAll() throws IOException {
		byte[] b = new byte[(int)length];
		int lengthLeft = (int)length;
		int currentPosition = 0;
		int lengthRead = 0;
		while (currentPosition < length) {
			lengthRead = fi.read(b, currentPosition, lengthLeft);
			// If the stream ends before the recorded size, the loop stops and the rest of the
			// buffer stays zero.
			if(lengthRead == -1) break;
			currentPosition += lengthRead;
			lengthLeft -= lengthRead;
		}
		return b;
	}
	
	public void close() throws IOException {
		fi.close();
	}
}
