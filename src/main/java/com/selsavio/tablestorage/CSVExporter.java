/*
 * Base for exporting a list of order ids to a CSV file. run writes the subclass's header line,
 * then, for each id, fetches the order from the order buffer, holds its lock while the subclass
 * writes it, and counts it as done for progress. runExport shows a progress dialog on the Swing
 * thread that follows that progress. The static helpers pick the target file and gather the ids to
 * export, throwing when none are found.
 */
package com.selsavio.tablestorage;

import com.selsavio.base.MainFrame;
import com.selsavio.data.OrderBuffer;
import com.selsavio.localization.Locale;
import com.selsavio.orders.Collection2FileExporter;
import com.selsavio.orders.Order;
import com.selsavio.plugins.ModuleProgramInterface;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SProgressDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;

public abstract class CSVExporter extends Collection2FileExporter {
	private static Logger log = Logger.getLogger(CSVExporter.class);

	public CSVExporter(File selectedFile, long[] all) {
		super(selectedFile, all);
	}

	public boolean getFinished() {
		return finished;
	}
	
	public void run() {
		try {
			FileWriter fw = new FileWriter(target);
			
			// write header
			fw.write(getHeaders());
			
			OrderBuffer buffer = OrderBuffer.getInstance();			

			// The lock is released in finally, so a failing writeOrder leaves no order locked;
			// workDone only rises after a successful write.
			for (long id : source) {
				Order o = buffer.getOrderByPK(id);
				
				buffer.getOrderLock(o);
				try {
					writeOrder(o, fw);
				} finally {
					buffer.releaseOrderLock(o);
				}
				workDone++;				
			}
			// write() is an empty hook here that runs after all rows are written and before the
			// file is closed.
			write();
			fw.close();
			finished = true;
		} catch (Exception e) {
			writeException = e;
			finished = true;
			log.error(e,e);
		}		
	}

	/**
	 * Writes the next order to the given Writer.
	 * Sub-classes implement this method to write
	 * the information to the output file.
	 * @param o
	 * @param pw
	 */
	protected abstract void writeOrder(Order o, Writer pw) throws Exception;

	/**
	 * Returns the header line of the output file.
	 * Sub-classes define how the headers should look.
	 */
	protected abstract String getHeaders();

	// generic for all children
	protected String implode(String[] data) {
		// Wraps each field in quotes, doubles any quotes inside it and separates fields with
		// commas, adding no line ending; e.g. {a, b"c} gives "a","b""c".
		String outString = "";
		for(int i = 0; i < data.length; i++) {
			outString += "\"" + data[i].replaceAll("\"", "\"\"") + "\"";
			if(i < data.length - 1) {
				outString += ",";
			}
		}
		return outString;
	}


	@Override
	public void write() {
		
	}

	public void runExport() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SProgressDialog spd = new SProgressDialog(getWorkTask(),
						CSVExporter.this);
				spd.execute(new DoneMethod() {
					@Override
					public void done() {
						
					}				
				});	
			}
		});
	}
	
	public static File selectCSVFile(String title) {
		File f = null;
		SFileDialog dlg = new SFileDialog(MainFrame.getShell(), SWT.SAVE);
		dlg.setText(title);
		dlg.setFilterNames(new String[] { "Comma Separated Value Files (*.csv)" });
		dlg.setFilterExtensions(new String[] { "*.csv" });
		String filename = dlg.open();
		// The suffix check is case-sensitive, so "orders" becomes "orders.csv" while "orders.CSV"
		// becomes "orders.CSV.csv".
		if(filename == null) return null;  // user cancelled
		if(!filename.endsWith(".csv")) {
			filename += ".csv";
		}
		f = new File(filename);
		return f;
	}
	
	/**
	 * Each id helper throws instead of returning an empty array, so an export never starts with
	 * nothing to write.
	 */
	public static long[] unarchivedOrders() throws Exception {
		long[] all = OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_ALL_ORDERS_UNARCHIVED);
		if (all.length == 0) {
			throw new Exception(Locale.getString("NO_ORDERS_TO_EXPORT"));
		}
		return all;
	}
	
	public static long[] selectedOrders() throws Exception {
		long[] selected = ModuleProgramInterface.getInstance().getSelectedOrders();
		OrderBuffer buffer = OrderBuffer.getInstance();
		// Keeps only the selected ids that are still in the all-orders search set.
		long[] active = buffer.filterOrders(selected, OrderBuffer.SEARCH_SET_ALL_ORDERS);
		if(active.length == 0) throw new Exception("No shipped orders selected.");
		return active;
	}

	public static long[] shippedOrders() throws Exception {
		long[] allShipped = OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_SHIPPED);
		if(allShipped.length == 0) throw new Exception("No order has been shipped.");	
		return allShipped;
	}
}
