/*
 * Reads an address book from the source that an AddressBookMap describes and passes it to
 * AddressBookTableDataImporter. The caller sets the public addressBookMap field before calling
 * run. A CSV map prompts for a file and parses it; any other map opens an ODBC source with the
 * map's host, login, password and table. If no source results, run stops without importing.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.base.MainFrame;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.tablestorage.OdbcSource;
import com.selsavio.tablestorage.TableSource;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SThreadCancelledException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public class AddressBookImportTask
{
	private Logger logger = Logger.getLogger(AddressBookImportTask.class);
	public AddressBookMap addressBookMap;

	public void run()
	{

		// null here means the file prompt was cancelled or the ODBC connection failed, and that
		// failure has already been reported.
		TableSource ts = createTableSource();
		if (ts == null)
			return;

		AddressBookTableDataImporter rowsParser = new AddressBookTableDataImporter(
				addressBookMap, ts);
		rowsParser.run();
	}

	/**
	 * @return the source to read address book rows from, or null
	 */
	private TableSource createTableSource()
	{
		// Any map that is not CSV is treated as ODBC.
		if (addressBookMap.isCSV())
		{
			return createCSVParser();
		}
		else
			return createODBCParser();
	}

	/**
	 * @return OdbcSource parser
	 */
	private TableSource createODBCParser()
	{
		OdbcSource source = null;
		try
		{
			source = new OdbcSource(addressBookMap.getSourceHost(),
					addressBookMap.getSourceLogin(), addressBookMap
							.getSourcePassword(), addressBookMap
							.getSourceTable());
		}
		catch (IOException e)
		{
			// The failure goes to the log and to an "Import Warnings" entry in the message
			// console; source stays null.
			logger.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", //$NON-NLS-0$
					addressBookMap.getName() + " Import Error", //$NON-NLS-0$ //$NON-NLS-1$
					"A connection error occurred: " + e.getMessage()); //$NON-NLS-0$
		}
		return source;
	}

	/**
	 * @return CSVParser parser
	 */
	private TableSource createCSVParser()
	{
		String fileName = openFileSelectDialog();
		if (fileName == null)
			return null;
		CSVParser csp = new CSVParser(fileName);
		try
		{
			// A cancelled parse is caught and ignored, so the parser is still returned and the
			// import goes ahead with it.
			csp.parseFully();
		}
		catch (SThreadCancelledException e)
		{
		}
		return csp;
	}

	private String openFileSelectDialog()
	{
		SFileDialog fc = new SFileDialog(
				"com.selsavio.ui.addressbook.importdialog", MainFrame.getShell(), SWT.OPEN); //$NON-NLS-0$
		fc.setText("Import " + addressBookMap.getName()); //$NON-NLS-0$ //$NON-NLS-1$
		fc.setFilterNames(new String[]
			{ "CSV Files (*.csv)" }); //$NON-NLS-0$
		fc.setFilterExtensions(new String[]
			{ "*.csv" }); //$NON-NLS-0$
		return fc.open();
	}

}
