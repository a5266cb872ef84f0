/*
 * Writes UTF-8 text to a file and keeps a running total of the string lengths passed to
 * write(String).
 */
package com.selsavio.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class CountingUTF8Writer extends OutputStreamWriter {
	private long bytesWritten = 0;
	
	public CountingUTF8Writer(File file) throws FileNotFoundException, 
	UnsupportedEncodingException {
		super(new FileOutputStream(file), "UTF8");
	}
	
	
	@Override
	public void write(String outLine) throws IOException {
		// Adds the Java char count, so one non-ASCII character counts as one here but may take
		// several bytes on disk; the other write overloads are not counted.
		bytesWritten += outLine.length();
		super.write(outLine);
	}
	
	/**
	 * Counts the characters passed to write(String), not the encoded bytes.
	 */
	public long getCharactersWritten() {
		return bytesWritten;
	}
}
