package com.selsavio.jyinterface;

import java.io.IOException;

/**
 * File system helpers implemented in Python (class Util in module Util)
 * and reached through Jyb.Util.
 */
public interface PyUtil {

	/**
	 * Gets the total size of the files under a folder, recursively.
	 * @param path Path of the folder.
	 * @return Size in bytes.
	 * @throws IOException If the folder cannot be read.
	 */
	public long getFolderSize(String path) throws IOException;
	
	/**
	 * Gets the space usable on the file system holding a folder.
	 * @param path Path of the folder.
	 * @return Usable space in bytes.
	 * @throws IOException If the folder cannot be read.
	 */
	public long getFreeSize(String path) throws IOException;
	
}
