/*
 * Exports orders to CSV through a chosen column map. The header is the map's mapped column names
 * joined by commas. Each row looks up the value of every map key among the table's available
 * columns. run repeats the base class loop but writes the header through writeHeaders, a hook that
 * subclasses may override. The static entry points ask for a file, gather the order ids, load the
 * named map and start the export with a progress dialog.
 */
package com.selsavio.tablestorage;

import com.selsavio.base.MainFrame;
import com.selsavio.data.BufferedOrderTableModel;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderTableColumnValue;
import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.localization.Locale;
import com.selsavio.orders.Order;
import com.selsavio.util.SUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class CustomMapCSVExporter extends CSVExporter {
	private static Logger log = Logger.getLogger(CustomMapCSVExporter.class);
	private final ExportCsvMap map;

	public CustomMapCSVExporter(File selectedFile, long[] all , ExportCsvMap map) {
		super(selectedFile, all);
		this.map = map;
	}

	public boolean getFinished() {
		return finished;
	}

	public void run() {
		try {
			FileWriter fw = new FileWriter(target);
			
			// write header
			writeHeaders(fw);

			OrderBuffer buffer = OrderBuffer.getInstance();			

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
	 * Writes the header with possible adaptation.
	 * Separated to aid adaptation by subclass 
	 *
	 * @param fw
	 * @throws IOException
	 */
	protected void writeHeaders(Writer fw) throws IOException {
		// write header
		fw.write(getHeaders());
	}

	@Override
	protected void writeOrder(Order order, Writer fw) throws IOException {

		// get column names
		String[] columnValues = null;
		// Row columns follow the order of map.keySet(), while the header comes from
		// getMappedColumnNames.
		columnValues = map != null ? map.keySet().toArray(new String[0]) : null;
	
		// REVIEW Might need to improve this if we have a map that points to nulls
		ArrayList<String> valueList = new ArrayList<String>();
		for(int step = 0;step < columnValues.length; step++){
			valueList.add(getValueForColumn(order, columnValues[step]));
		}
		
		// convert to string
		String[] data = new String[valueList.size()];
		for(int counter = 0; counter < valueList.size(); counter++){
			data[counter] = valueList.get(counter);
		}
		// Each row ends with the map's chosen line ending, the same one the header uses.
		fw.write(implode(data)+  map.getLineEnding().ending);
	}
	
	/**
	 * Scans every available column for one whose name equals fieldName and asks it for the order's
	 * CSV text; a name with no match yields an empty string, and if several match, the last one
	 * wins.
	 */
	private String getValueForColumn(Order order, String fieldName) {
		
		SemiAbstractTableColumn availColumn[] = BufferedOrderTableModel.ALL_AVAILABLE_COLUMNS;
		
		String strValue = "";
		for (int i=0; i < availColumn.length; i++) {
			if (fieldName.equals(availColumn[i].getColumnName())){
				strValue = ((OrderTableColumnValue) availColumn[i]).getCsvValueFrom(order);
			}
		}
		return strValue;
	}

	protected String getHeaders() {
		// Header names are joined as they are, without the quoting that implode applies to row
		// values.
		return SUtility.join(map.getMappedColumnNames(),",")+ map.getLineEnding().ending;
	}
	
	// generic for all children
	protected String implode(String[] data) {
		String outString = "";
		for(int i = 0; i < data.length; i++) {
			outString += "\"" + data[i].replaceAll("\"", "\"\"") + "\"";
			if(i < data.length - 1) {
				outString += ",";
			}
		}
		return outString;
	}

	public static void exportUnarchived(String mapName){
		// Any exception from picking the file, gathering ids or loading the map is reported with
		// the same fixed no-orders message.
		try {
			new CustomMapCSVExporter(selectCSVFile("Export Unarchived Orders"),
					unarchivedOrders(),ExportCsvMap.loadExportMap(mapName)).runExport();
		} catch (Exception e1) {
			MainFrame.displayErrorDialog(Locale.getString("NO_ORDERS_TO_EXPORT"), true);
		}
	}

	public static void doExportSelected(String mapName){
		// As above, any failure here shows the no-orders-selected message.
		try {
			new CustomMapCSVExporter(selectCSVFile("Export Selected Orders"),
					selectedOrders(),ExportCsvMap.loadExportMap(mapName)).runExport();
		} catch (Exception e1) {
			MainFrame.displayErrorDialog(Locale.getString("NO_ORDERS_SELECTED"), true);
		}
	}

	public static void doExportShipped(String mapName){
		// As above, any failure here shows the nothing-shipped message.
		try {
			new CustomMapCSVExporter(selectCSVFile("Export Shipped Orders"),
					shippedOrders(),ExportCsvMap.loadExportMap(mapName)).runExport();
		} catch (Exception e1) {
			MainFrame.displayErrorDialog(Locale.getString("NO_ORDERS_HAS_BEEN_SHIPPED"), true);
		}
	}

}
