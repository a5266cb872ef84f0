package com.selsavio.util;

import java.io.IOException;

import org.apache.log4j.Logger;

public class PdfPrinter {

	/**
	 * Manual check: runs one Finder script, then prints a PDF through Native.
	 */
	public static void main(String[] args) {
		try {
			executeScript("tell application \"Finder\"\nmake new folder at desktop\nend tell");
		} catch (IOException e) {
			System.out.println("Failed.");
		}
		try {
			Native.printPdfFile("readyshipper.pdf");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Executes applescript.
	 * @param script The script to execute.
	 * @throws IOException Thrown if something goes wrong or the script returns a non-zero error code.
	 */
	public static void executeScript(String script)
	throws IOException {
		// The script is sent to osascript on stdin as UTF-8. Closing stdin lets osascript start
		// running it.
		Process p = Runtime.getRuntime().exec("osascript");
		p.getOutputStream().write(script.getBytes("UTF8"));
		p.getOutputStream().close();
		try {
			// 0 return value means ok
			int exitValue = p.waitFor();
			if (exitValue != 0) {
				// The failing script is logged to trace before throwing.
				Logger.getLogger("trace").error(script);
				throw new IOException("AppleScript execution failed.");
			}
		} catch (InterruptedException e) {
			throw new IOException("AppleScript execution interrupted.");
		}
	}
}
