/*
 * Shows a modal dialog listing the orders chosen for printing, then prints them or exports them to
 * PDF. The static open method creates a controller, stores the order IDs, builds the view lazily
 * through getView, opens it, and only then starts loadOrders. loadOrders reads the view field
 * directly, so the view must already exist. OrderExaminer runs under a progress dialog, gathers
 * one row of text per order, and hands the rows to the SWT thread in a single batch. The Print and
 * Save to PDF handlers close the view first and then pass the same ID array to PrintHandler.
 */
package com.selsavio.ui.printdialog;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.printing.PrintHandler;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class PrintDialogController {

	private PrintDialog view;
	/**
	 * This one array is shared by the examiner, which receives it at construction, and by both
	 * output handlers, so it must be set before loadOrders runs.
	 */
	private long[] collectionToPrint;

	private PrintDialogController() {
	}

	/**
	 * Builds the view on first use, so the handlers and button callbacks are attached exactly once
	 * per controller.
	 */
	private PrintDialog getView() {
		if (view == null) {
			initView();
		}
		return view;
	}
	
	/**
	 * Make a new instance of the print order dialog, load the
	 * provided list of orders for printing, and fill the dialog box
	 * with the results.
	 *
	 * The dialog is modal to its parent shell.
	 * @param idsToPrint primary keys of the orders to print
	 */
	public static void open(long [] idsToPrint) {
		PrintDialogController controller = new PrintDialogController();
		// setPrintList comes first because loadOrders passes collectionToPrint into the examiner
		// when it is constructed.
		controller.setPrintList(idsToPrint);
		
		PrintDialog tview = controller.getView();
		tview.open();
		controller.loadOrders();
	}

	/**
	 * Should not be called from the SWT thread.
	 */
	private class OrderExaminer extends SProgressThread {
		private final Table table;
		private final long[] collectionToPrint;
		/**
		 * Counts the orders examined so far; with getTotalWork as the array length, the progress
		 * for five IDs reads 3 of 5 after three lookups.
		 */
		private int workDone;
		
		public OrderExaminer(Table table, long[] collectionToPrint) {
			this.table = table;
			this.collectionToPrint = collectionToPrint;
			workDone = 0;
		}
		
		public void run() {
			OrderBuffer buffer = OrderBuffer.getInstance();
			
			final ArrayList<String> ids = new ArrayList<String>();
			final ArrayList<String> idnos = new ArrayList<String>();
			final ArrayList<String> notes = new ArrayList<String>();
			
			for (long id : collectionToPrint) {
				Order o = buffer.getOrderByPK(id);
				
				// An unshipped order reports only the shipping note even if its print window has
				// also passed; an order that is fine in both respects gets an empty note.
				String note = "";
				if (!o.hasShipped())
					note = "Order has not been shipped.";
				else if (!o.isPrintAllowed())
					note = "Order is past the 24 hour print time limit.";
				
				ids.add( o.getId() );
				idnos.add( o.getOrderNumberEffective().toString() );
				notes.add(note);
				
				workDone++;
			}
			
			// Table widgets may only be touched on the SWT thread. The three lists are filled in
			// step, so index i of each describes the same order, and they are posted together in
			// one call.
			SwtThread.asyncExec(new Runnable() {
				public void run() {
					// The user may close the dialog before this runnable gets to run.
					if (table == null || table.isDisposed()) {
						return;
					}
					
					for (int i = 0; i < ids.size(); i++) {
						TableItem ti = new TableItem(table, SWT.NONE);
						ti.setText(new String[] {
							ids.get(i), idnos.get(i), notes.get(i)
						});
					}
					// The columns are packed after every row has been added, so each width fits
					// its longest text.
					table.getColumn(0).pack();
					table.getColumn(1).pack();
					table.getColumn(2).pack();
				}
			});		
		}

		public boolean getFinished() {
			return false;
		}

		public int getTotalWork() {
			return collectionToPrint.length;
		}

		public int getWorkDone() {
			return workDone;
		}

		public String getWorkTask() {
			return "Examining orders...";
		}
	}
	
	private void loadOrders() {
		SProgressDialog sd = new SProgressDialog(view.getShell(), "Preparing to print...", new OrderExaminer(view.getTable(), collectionToPrint));
		sd.execute();
	}
	
	private void initView() {
		view = new PrintDialog( MainFrame.getShell(), SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL );
		SUtility.centerShellRelative(view.getShell(), MainFrame.getShell());
		SGuiUtil.remember("com.selsavio.ui.printdialog.PrintDialog", view.getShell());
		
		view.getTable().clearAll();
		
		// Callback finds each handler by its method name string, so renaming one of these private
		// methods breaks its button without a compile error.
		Callback.add( view.getCancelButton(), SWT.Selection, this, "cancelPressed" );
		Callback.add( view.getPrintButton(), SWT.Selection, this, "printPressed" );
		Callback.add( view.getSaveToPdfButton(), SWT.Selection, this, "pdfPressed" );
	}

	private void setPrintList(long[] oc) {
		collectionToPrint = oc;
	}
	
	private void pdfPressed() {
		view.close();
		PrintHandler.exportOrderPdfs(collectionToPrint);
	}

	private void printPressed() {
		view.close();
		PrintHandler.printOrders(collectionToPrint);
	}
	
	private void cancelPressed() {
		view.close();
	}
	
	public void open() {
	}
}
