/*
 * Removes a set of orders from a buffered order table model on a cancellable progress thread,
 * after runWithConfirmation has asked the user. Each inspector of the orders controller has its
 * update override pushed before removal and popped in a finally block, so the override is lifted
 * even if removal throws. Clearing the table selection is then posted to the SWT thread and
 * skipped if the controller is no longer visible.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.SwtThread;
import com.selsavio.data.BufferedOrderTableModel;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;
import com.selsavio.util.gui.SStandardDialog;

import java.util.ArrayList;

import org.eclipse.swt.SWT;

public class OrderDeletedThread extends SProgressThread {

	private final BufferedOrderTableModel model;
	private final long[] ids;
	private OrdersController ordersController;

	/**
	 * Creates the thread that deletes the orders referred to by the given ids.
	 */
	public OrderDeletedThread(OrdersController ordersController, BufferedOrderTableModel model, long[] ids){
		this.ordersController = ordersController;
		this.model = model;
		this.ids = ids;
		totalWork = ids.length;
	}
	
	/* Derived */
	
	@Override
	public void run(){
		// Batches are about one twentieth of the work: 45 ids give ceil(45/20) = 3, so the model
		// is updated 15 times. With no ids the size is 0 and the loop never runs.
		final int batchSize = (int) Math.ceil((double) totalWork / 20.0);
		
		ArrayList<Long> batch = new ArrayList<Long>(batchSize);
		
		for(OrderInspector inspector : ordersController.inspectors){
			inspector.pushUpdateOverride();
		}
		
		try{
			
			//remove the orders from the table model in batches
			for(workDone = 0;workDone < totalWork;workDone++){
				if(isCancelling()){
					acknowledgeCancel();
					break;
				}
				// Ids are taken from the end of the array backwards, so with 45 ids the first pass
				// takes ids[44].
				batch.add(ids[ids.length - 1 - workDone]);
				
				// The last index flushes a short final batch. On cancel, ids gathered since the
				// last flush stay in the model.
				if(batch.size() >= batchSize || workDone == totalWork-1){
					model.removeTrueIds(SUtility.toLong(batch));
					batch.clear();
				}
			}
		}
		finally{
			for(OrderInspector inspector : ordersController.inspectors) {
				inspector.popUpdateOverride();
			}
		}
		
		//deselect all orders
		SwtThread.asyncExec(new Runnable(){
			@Override
			public void run(){
				if(!ordersController.isVisible())
					return;
				
				ordersController.toolView.table.setSelection(new int[0]);
			}
		});
		
	}
	
	@Override
	public boolean isCancelAllowed(){
		return true;
	}
	
	@Override
	public String getWorkTask(){
		return "Deleting orders...";
	}
	
	public void runWithConfirmation(){
		int result = SStandardDialog.displayConfirmDialog("This will delete the selected orders from your database. Are you sure?");
		if(result == SWT.YES){
			new SProgressDialog("Order Delete", this).execute(100, null);
		}
	}
	
}
