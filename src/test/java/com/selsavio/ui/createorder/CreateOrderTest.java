/*
 * Fills in the Make A Label window on the test database's main window: a ship-to address, then one
 * item added through the Add Item dialog, then Create. The test then reads the created order back
 * from the database. It also checks that the orders table shows it and that the window moves on to
 * the next primary id. Work on the window goes through swt, and the orders table is polled through
 * waitFor.
 */
package com.selsavio.ui.createorder;

import static com.selsavio.base.MainWindowOnTestDatabase.swt;
import static com.selsavio.base.MainWindowOnTestDatabase.waitFor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import com.selsavio.base.MainWindowOnTestDatabase;
import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderItem;
import com.selsavio.ui.orders.OrdersController;

/**
 * Make A Label: an address and an item entered in the window, then Create.
 */
public class CreateOrderTest extends ReadyShipperTestCase {

	private static CreateOrderShell window() {
		// The first visible create-order window, or null if none is open.
		for (Shell shell : SwtThread.getDisplay().getShells())
			if (shell instanceof CreateOrderShell && shell.isVisible())
				return (CreateOrderShell) shell;
		return null;
	}

	/** Answers the Add Item dialog with the part and quantity, then closes the one that follows. */
	private static void answerAddItem(final String part, final int quantity) {
		final Display display = SwtThread.getDisplay();
		// Queued before Add Item is pressed, so it runs from the event loop while the dialog is
		// open. It keeps polling every 50 ms through timerExec.
		display.asyncExec(new Runnable() {
			boolean answered;

			public void run() {
				for (Shell shell : display.getShells())
					if (shell instanceof SelectPartNumberShell && !shell.isDisposed()) {
						// After the first dialog has been answered, any part-number dialog that
						// follows is closed instead of answered.
						if (answered) {
							shell.close();
							return;
						}
						SelectPartNumberShell dialog = (SelectPartNumberShell) shell;
						dialog.getPartNumberText().setText(part);
						dialog.getQuantitySpinner().setSelection(quantity);
						// Pressing the dialog's default button confirms the part and quantity.
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						answered = true;
					}
				display.timerExec(50, this);
			}
		});
	}

	public void testCreateSavesTheOrderWithItsItemsAndAddress() throws Exception {
		MainWindowOnTestDatabase.open();
		swt(() -> {
			CreateOrderController.getInstance().setVisible(true);
			CreateOrderShell w = window();
			w.getToAddress().getFirstNameT().setText("Ada");
			w.getToAddress().getLastNameT().setText("Lovelace");
			w.getToAddress().getAddress1T().setText("12 Mill Lane");
			w.getToAddress().getCityT().setText("Springfield");
			w.getToAddress().getZipT().setText("12345");
			// Must come before the button press below, which opens the dialog this answers.
			answerAddItem("WIDGET-7", 3);
			w.getAddItemButton().notifyListeners(SWT.Selection, new Event());
			return null;
		});
		// One table row means the item dialog was answered once.
		assertEquals(1, (int) swt(() -> window().getTableViewer().getTable().getItemCount()));
		// The window proposes TRUE000001 as the primary id for the first order.
		assertEquals("TRUE000001", swt(() -> window().getPrimaryIdText().getText()));
		swt(() -> {
			window().getCreateButton().notifyListeners(SWT.Selection, new Event());
			return null;
		});

		// Exactly one order exists, so ids[0] is the one that was created.
		long[] ids = OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_ALL_ORDERS);
		assertEquals(1, ids.length);
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		read.populateByPK(new int[] { (int) ids[0] });
		Order created = read.get(0);
		assertEquals("TRUE000001", created.getId());
		// The first and last name typed in are stored as one name separated by a space.
		assertEquals("Ada Lovelace", created.getShippingAddress().getName().toString());
		assertEquals("12 Mill Lane", created.getShippingAddress().getAddress1().toString());
		assertEquals("Springfield", created.getShippingAddress().getCity().toString());
		OrderItem[] items = created.getItems();
		assertEquals(1, items.length);
		assertEquals("WIDGET-7", items[0].getPartNumber().toString());
		assertEquals(3, items[0].getQuantity().asInt());

		// The orders page picks the new order up only after a while, so it is polled.
		assertTrue(waitFor(() -> OrdersController.getInstance().getTable().getItemCount() == 1));
		// After Create, the window offers the next id in the sequence.
		assertEquals("TRUE000002", swt(() -> window().getPrimaryIdText().getText()));
	}
}
