/*
 * Defines the contract of a legacy importer: parseFile fills this collection from a file while
 * totalToParse reports how many orders to expect.
 */
package com.selsavio.orders;

/**
 * Base of the legacy importers: a collection that fills itself with the orders read from a file.
 * LegacyParserOrderImporter runs parseFile on a background thread and hands out the orders as they
 * are added, so a subclass should add each order as soon as it is read.
 */
public abstract class Parser extends OrderCollection {

	/**
	 * The number of orders the current parse is expected to deliver, shown as the import's total
	 * work. -1 means unknown; a subclass sets it once it knows the count.
	 */
	public int totalToParse = -1;

	/**
	 * Whether this parser reads its orders from a file named by the user. Only file parsers can be
	 * wrapped by LegacyParserOrderImporter; a parser that gets its orders some other way overrides
	 * this to return false.
	 */
	public boolean isFileParser() {
		// The default is true, so a subclass that reads a user-named file needs no override.
		return true;
	}

	/**
	 * Reads the orders of the given file and adds them to this collection.
	 * 
	 * @param filename
	 *            the path of the file to read
	 * @throws Exception
	 *             if the file can't be read or its content can't be parsed
	 */
	public abstract void parseFile(String filename) throws Exception;
}
