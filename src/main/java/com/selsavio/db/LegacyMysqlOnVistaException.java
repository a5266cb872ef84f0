/*
 * Checked SQL exception whose only content is a message built from the two folder paths.
 */
package com.selsavio.db;

import java.sql.SQLException;

/**
 * The legacy data folder of an older installation cannot be used on this Windows version; its
 * message, shown to the user, tells where the data must go.
 */
public class LegacyMysqlOnVistaException extends SQLException {
	private static final long serialVersionUID = 1L;

	public LegacyMysqlOnVistaException(String legacyDataDir, String newDataDir) {
		// Both paths go into the message as given, the new folder right after "Move it to".
		super("Your database is stored in " + legacyDataDir
				+ ", which cannot be used on this version of Windows. Move it to " + newDataDir
				+ " and start the program again.");
	}
}
