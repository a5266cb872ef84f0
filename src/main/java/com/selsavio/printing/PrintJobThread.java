/*
 * Prints a set of orders as one job. It loads each order by primary key and registers a printing
 * activity with one message per order. It then passes the list to JasperReportsHandler and
 * finishes the activity afterwards. PrintSpool creates one of these for each queued id.
 */
package com.selsavio.printing;

import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.ui.activity.ActivityDisplayManager;
import com.selsavio.ui.activity.ActivityHandle;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.Debug;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class PrintJobThread implements Runnable
{
	private static Logger log = Logger.getLogger(PrintJobThread.class);
	private long[] myPrintSet;
	
	public PrintJobThread(long[] printSet)
	{
		myPrintSet = printSet;
	}
	
	public void run()
	{
		Logger.getLogger("trace").info("Preparing to print ids " + Debug.dump(myPrintSet)); //$NON-NLS-1$
    	ArrayList<Order> orders = new ArrayList<Order>();
    	OrderBuffer buffer = OrderBuffer.getInstance();
    	for (long id : myPrintSet)
    		orders.add(buffer.getOrderByPK(id));
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		// The first order names the activity and the loop adds the rest as messages, so ids 7, 8
		// and 9 give one start text and two messages.
		ActivityHandle ph = ActivityDisplayManager.getInstance().registerActivityStart(ActivityDisplayManager.ActivityType.PRINTING, "Printing " + orders.get(0)+ ".");
		for (int i = 1; i < orders.size(); i++)
		{
			ph.addMessage("Printing " + orders.get(i) + ".");
		}
		try
		{
			JasperReportsHandler.printShippingDocuments(orders);
		} 
		catch (Exception e)
		{
			log.error(e,e);
			MessageConsole.addLineToHeader("Other Messages", "Print Error", e.getMessage());
		}
		catch (Error e)
		{
			log.error(e,e);
		}
		ph.finish();
	}
}
