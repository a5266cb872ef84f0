/*
 * Saves one order whose box holds two P0 and one P1, selects it, and then works the Order Options
 * panel in three steps: Add Box, a drop of one P0 onto the new box's tree row, and Remove Box on
 * that row. After each step savedBoxes reads the order back from the database and renders it as
 * text. For example, "[P0 x2;P1 x1;][]" means a first box with two P0 and one P1, followed by an
 * empty second box. The steps depend on each other: the drop needs the second tree row made by Add
 * Box, and Remove Box acts on the row selected just before it.
 */
package com.selsavio.ui.orders;

import static com.selsavio.base.MainWindowOnTestDatabase.swt;
import static com.selsavio.base.MainWindowOnTestDatabase.waitFor;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;

import com.selsavio.base.MainFrame;
import com.selsavio.base.MainWindowOnTestDatabase;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderItemsTransfer.OrderItemWrapper;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

/**
 * The Order Options panel's boxes and items tree: Add Box, an item dropped on the new box, and
 * Remove Box, each saved with the order.
 */
public class OrderOptionsBoxesTest extends ReadyShipperTestCase {

	/**
	 * The new item isn't kept: passing the box to the constructor is what places it in the box, as
	 * savedBoxes later shows; part fills two of the string fields and the rest stay empty.
	 */
	private static void item(OrderBox box, String part, int quantity) {
		new OrderItem(box, quantity, new DBString(part), new DBString(part), new DBString(), new DBMoney(),
				new DBString(), new DBString(), new DBString());
	}

	/** The saved order's boxes, each as its items' "part x quantity". */
	private static String savedBoxes(long trueid) throws Exception {
		// Reads from the database rather than from OrderBuffer, so the text reflects only what was
		// saved.
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		read.populateByPK(new int[] { (int) trueid });
		String r = "";
		for (OrderBox box : read.get(0).getBoxes()) {
			r += "[";
			for (OrderItem i : box.getItems())
				r += i.getPartNumber() + " x" + i.getQuantity() + ";";
			r += "]";
		}
		return r;
	}

	/**
	 * Hands the comparison to waitFor and returns its result.
	 */
	private static boolean saved(final long trueid, final String boxes) throws Exception {
		return waitFor(() -> boxes.equals(savedBoxes(trueid)));
	}

	/** Presses Add Box or Remove Box under the orders table. */
	private static void press(boolean add) {
		// Looks through the status slot's children for the Order Options part and fires Selection
		// on the chosen button of every such part found.
		for (Control c : MainFrame.getStatusSlot().getChildren())
			if (c instanceof OrderOptionsStatusSlotIn) {
				OrderOptionsStatusSlotIn slot = (OrderOptionsStatusSlotIn) c;
				(add ? slot.getAddBoxButton() : slot.getRemoveBoxButton()).notifyListeners(SWT.Selection, new Event());
			}
	}

	public void testAddBoxMoveItemAndRemoveBoxKeepTheItems() throws Exception {
		Order o = new Order();
		o.setId("O-1");
		OrderBox box = new OrderBox();
		o.addBox(box);
		item(box, "P0", 2);
		item(box, "P1", 1);
		final long id = OrderBuffer.getInstance().saveOrder(o, false);
		MainWindowOnTestDatabase.open();
		final OrdersController oc = OrdersController.getInstance();
		// The boxes-and-items tree inside the Order Options view; it has one top-level row per
		// box, which is why its count is expected to reach 2 after Add Box.
		final Tree tree = ((OrderOptionsComposite) oc.getOrderOptionsController().getView()).getBoxItemTable().getTree();
		assertTrue(waitFor(() -> {
			oc.setSelectedOrders(new long[] { id });
			return Arrays.equals(new long[] { id }, oc.getSelectedOrderPKs());
		}));

		swt(() -> { press(true); return null; });
		// The new box is saved empty, after the existing one.
		assertTrue(saved(id, "[P0 x2;P1 x1;][]"));
		assertTrue(waitFor(() -> tree.getItemCount() == 2));

		swt(() -> {
			// A drop of one P0 on the second box, as the tree's drop target receives it.
			Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
			dndEvent.setAccessible(true);
			Event drop = (Event) dndEvent.newInstance();
			// The item key comes from OrderBuffer's copy of the order; the wrapper pairs the order
			// key with that item key, using -1 if the key is unset.
			OrderItem p0 = OrderBuffer.getInstance().getOrderByPK(id).getItems()[0];
			drop.data = new OrderItemWrapper[] { new OrderItemWrapper(id, p0.getPk().asLong(-1L)) };
			// Row 1 is the second box, the one Add Box made.
			drop.item = tree.getItem(1);
			((DropTarget) tree.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
			return null;
		});
		// One P0 has moved: the first box keeps one, and the second box gets one.
		assertTrue(saved(id, "[P0 x1;P1 x1;][P0 x1;]"));

		swt(() -> {
			// Selecting row 1 and firing Selection tells the panel which box Remove Box should
			// take.
			tree.setSelection(tree.getItem(1));
			tree.notifyListeners(SWT.Selection, new Event());
			press(false);
			return null;
		});
		// Removing the box returns its P0 to the first box, which ends with two P0 and one P1
		// again.
		assertTrue(saved(id, "[P0 x2;P1 x1;]"));
	}
}
