package com.selsavio.tablestorage;

import com.selsavio.base.MainFrame;
import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemDataTable;
import com.selsavio.localization.Locale;
import com.selsavio.orders.Collection2FileExporter;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/** Exports a list of products (an ItemDataList) to a CSV file.
 * The list does not need to be complete, but is usually that.
 */
public class ProductCSVExporter extends Collection2FileExporter {
	private static Logger log = Logger.getLogger(ProductCSVExporter.class);

	private final ItemDataList itemDataList;
	private ItemDataTable table;
	
	public ProductCSVExporter( File selectedFile, ItemDataList itemDataList ) {
		super( selectedFile );
		this.itemDataList = itemDataList;
	}
	
	/**
	 * Throws with a localized message when there are no products; otherwise the user picks the
	 * file.
	 */
	public static void export() throws Exception {
		ItemDataList list = ItemDataList.getInstance();
		if ( list.isEmpty() )
			throw new Exception(Locale.getString("NO_PRODUCT_TO_EXPORT"));
		
		selectFileAndExport( "Export All Products", list );
	}
	
	/**
	 * Lets the user choose a CSV file, using selectionName as the dialog title,
	 * and exports the list to it.
	 * @param selectionName
	 * @param itemDataList
	 */
	public static void selectFileAndExport( String selectionName, final ItemDataList itemDataList ) {
		File f = null;
		
		SFileDialog dlg = new SFileDialog(MainFrame.getShell(), 8192);
		dlg.setText( selectionName );
		dlg.setFilterNames(new String[] { "Comma Separated Value Files (*.csv)" });
		dlg.setFilterExtensions(new String[] {"*.csv"});
		String filename = dlg.open();
		if ( filename == null )
			return;

		try
		{
			// The check is case-sensitive: "orders" becomes "orders.csv", and "orders.CSV" becomes
			// "orders.CSV.csv".
			if (!filename.endsWith(".csv"))
				filename += ".csv";
			f = new File( filename );
			//
			// Run the exporter inside a SProgressDialog
			final File selectedFile = f;
			// Runs later on the Swing event thread. This method returns first, so failures there
			// never reach the catch below.
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
					final ProductCSVExporter exporter = new ProductCSVExporter( selectedFile, itemDataList );
					SProgressDialog spd = new SProgressDialog( exporter.getWorkTask(), exporter );
					// On completion, an error left in writeException is shown to the user.
					spd.execute( new DoneMethod() { public void done() {
						if ( exporter.writeException != null )
							SStandardDialog.displayErrorDialog( selectedFile.getPath() + "\n" + exporter.writeException.toString() );
					} } );
			    }
			});
		}
		catch( Exception e )
		{
			log.error(e,e);
		}
	}
	
	/* @see com.selsavio.orders.Collection2FileExporter#getFinished()
	 */
	@Override
	public boolean getFinished() {
		return finished;
	}
	
	/* @see com.selsavio.orders.Collection2FileExporter#run()
	 */
	@Override
	public void run() {
		FileWriter fw = null;
		try {
			// FileWriter overwrites an existing file and uses the platform default encoding.
			fw = new FileWriter( target );
			table = ItemDataTable.getInstance();
			// The whole CSV is built in memory as one string, using the product table's currently
			// active columns.
			fw.write( itemDataList.toCSVString( ItemDataTable.asProductTableColumns( table.getActiveColumns() ) ) );
			// finished becomes true on both success and failure; writeException tells the two
			// apart.
			finished = true;
		} catch( Exception e ) {
			writeException = e;
			finished = true;
			log.error(e,e);
		} finally {
			try {
				if ( fw != null )
					fw.close();
			} catch( IOException ioe ) {
				if ( writeException == null )
					writeException = ioe;
				log.error(ioe,ioe);
			}
		}
	}
}
