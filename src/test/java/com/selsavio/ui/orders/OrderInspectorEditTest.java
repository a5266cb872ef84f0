/*
 * Saves two orders with one empty box each, selects both in the main window on the test database,
 * opens an Order Inspector, and edits rows of its tree. Each edit opens the cell editor in column
 * 1, types the text and fires DefaultSelection. Each order is then read back from the database by
 * its key, to check that one edit reached both orders. The selection must be in place before
 * openNewInspector, because the shell title is expected to count the two orders being edited.
 */
package com.selsavio.ui.orders;

import static com.selsavio.base.MainWindowOnTestDatabase.swt;
import static com.selsavio.base.MainWindowOnTestDatabase.waitFor;

import java.util.Arrays;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

import com.selsavio.base.MainWindowOnTestDatabase;
import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;

/**
 * An Order Inspector open on two selected orders: one edit in its tree changes both.
 */
public class OrderInspectorEditTest extends ReadyShipperTestCase {

	/**
	 * Builds an order with one empty box and saves it; the returned long is the key that the
	 * selection and savedOrder use.
	 */
	private static long saved(String id) throws Exception {
		Order o = new Order();
		o.setId(id);
		o.addBox(new OrderBox());
		return OrderBuffer.getInstance().saveOrder(o, false);
	}

	/**
	 * Reads the order anew from the database through DatabaseOrderCollection, narrowing the long
	 * key to int for populateByPK.
	 */
	private static Order savedOrder(long trueid) throws Exception {
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		read.populateByPK(new int[] { (int) trueid });
		return read.get(0);
	}

	private static String savedMessage(long trueid) throws Exception {
		return savedOrder(trueid).getMessage().toString("");
	}

	/** Types the text into the named row's editor and presses Return. */
	private static void edit(TreeViewer tree, String name, String text) {
		// Every row whose first column equals name is edited, so a name shared by two rows would
		// edit both.
		for (TreeItem row : tree.getTree().getItems())
			if (name.equals(row.getText(0))) {
				tree.editElement(row.getData(), 1);
				// The editor is taken as the display's focus control right after editElement, and
				// the cast assumes it is a Text.
				Control editor = tree.getTree().getDisplay().getFocusControl();
				((Text) editor).setText(text);
				// DefaultSelection stands in for Return, so the editor applies the typed value.
				editor.notifyListeners(SWT.DefaultSelection, new Event());
			}
	}

	public void testOneEditChangesBothSelectedOrders() throws Exception {
		final long first = saved("I-1");
		final long second = saved("I-2");
		MainWindowOnTestDatabase.open();
		final OrdersController oc = OrdersController.getInstance();
		// The selection is set again on each try inside waitFor until both keys come back; they
		// are compared sorted because getSelectedOrderPKs need not keep the given order.
		assertTrue(waitFor(() -> {
			oc.setSelectedOrders(new long[] { first, second });
			long[] selected = oc.getSelectedOrderPKs();
			Arrays.sort(selected);
			return Arrays.equals(new long[] { first, second }, selected);
		}));
		swt(() -> {
			oc.openNewInspector(true);
			return null;
		});
		// The inspector just opened is taken as the first one in the controller's list.
		final TreeViewer tree = oc.inspectors.get(0).getTreeViewer();
		assertEquals("Inspector - Editing 2 orders", swt(() -> tree.getTree().getShell().getText()));

		swt(() -> {
			edit(tree, "Message", "Handle with care");
			return null;
		});
		// Both orders, read back from the database, must carry the message for the check to pass.
		assertTrue(waitFor(() -> "Handle with care".equals(savedMessage(first))
				&& "Handle with care".equals(savedMessage(second))));

		swt(() -> {
			edit(tree, "Custom Terms And Conditions", "Net 30");
			return null;
		});
		// Only the second order is read back for this field.
		assertTrue(waitFor(() -> "Net 30".equals(savedOrder(second).getCustomTermsAndConditions().toString(""))));
	}
}
