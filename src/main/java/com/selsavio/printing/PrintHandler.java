/*
 * Provides entry points that take order primary keys and keep only orders that are allowed to
 * print and have shipped. The kept orders are either queued on PrintSpool for printing or saved as
 * PDFs into a folder the user picks. Secondary documents for each box are exported through the
 * order's shipping module.
 */
package com.selsavio.printing;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.plugins.IncompleteDataException;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.PDFSaver;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.DirectoryDialog;

public class PrintHandler 
{
	public static void printOrders(long[] ids)
	{
		// Stops before queueing anything when no printer can be resolved. In that case
		// testForDefaultPrinter has already shown the error dialog.
		if (!PrinterSetup.testForDefaultPrinter())
			return;
		
		OrderBuffer buffer = OrderBuffer.getInstance();
		for (long id : ids)
		{
			Order o = buffer.getOrderByPK(id);
			if (o.isPrintAllowed() && o.hasShipped())
				PrintSpool.addOrder(id);
		}
	}
	
	public static void exportOrderPdfs(long[] ids)
	{
        DirectoryDialog dd = new DirectoryDialog(SwtThread.getDisplay().getActiveShell());
        dd.setText("Select PDF output folder");
        // open returns null when the user cancels, and then nothing is saved.
        String folderName = dd.open();
        if (folderName != null)
        	saveOrders(new File(folderName), ids);
	}
	
	private static void saveOrders(File targetDir, long[] ids)
	{
		ArrayList<Long> filteredIds = new ArrayList<Long>();
		OrderBuffer buffer = OrderBuffer.getInstance();
		for (long id : ids)
		{
			Order o = buffer.getOrderByPK(id);
			if (o.isPrintAllowed() && o.hasShipped())
				filteredIds.add(id);
		}

		// The filtered ids are turned into a long array for PDFSaver, which runs inside a progress
		// dialog so the user sees the save progress.
		PDFSaver saver = new PDFSaver(targetDir, SUtility.toLong(filteredIds));
		SProgressDialog progressDialog = new SProgressDialog("Saving to PDF", saver);
		progressDialog.execute();
	}
	
	protected static void exportAdditionalDocuments(Order o, File targetDir) throws IncompleteDataException
	{
		ShippingModule sm = ShipHandler.getShippingModuleForOrder(o);
		// An order with no shipping module exports nothing. Otherwise each box of the order gets
		// its own export call into the same folder.
		if (sm != null)
		{
			for (OrderBox b : o.getBoxes())
			{
				sm.exportSecondaryDocuments(o, b, targetDir, true);
			}
		}
	}
}
