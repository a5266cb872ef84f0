/*
 * Sets the charge preferences so that tax comes from the state tax table by ship-to address. It
 * then edits California's rate in the tax rate dialog, presses OK, and checks the rate both in
 * config/staterates.xml and in the tax on orders shipped to California. A second edit, with
 * another rate and another calculation choice, is cancelled and must leave the saved rate in
 * force. The rates file is read first and written back in finally, so it ends as it started
 * whatever fails.
 */
package com.selsavio.ui.taxrate;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

/**
 * A state's rate typed into the tax table dialog is applied to the tax of an order shipped there.
 */
public class TaxTableTest extends ReadyShipperTestCase {

	/**
	 * One box holding two of one item at 50.00 USD each, which gives a 100.00 subtotal.
	 */
	private static Order order(String state) {
		Order o = new Order();
		o.getShippingAddress().setState(new DBString(state));
		OrderBox box = new OrderBox();
		o.addBox(box);
		new OrderItem(box, 2, new DBString("i1"), new DBString("P-1"), new DBString("Widget"),
				new DBMoney("50.00", "USD"), new DBString("Y"), new DBString(""), new DBString(""));
		return o;
	}

	/** Opens the dialog and types the rate into California's row. */
	private static TaxRateDialog editCaRate(String rate) {
		// After open, the dialog is found among the display's shells; the last undisposed
		// TaxRateDialog wins, and if none is found the code below fails with a
		// NullPointerException.
		TaxRateController.open(MainFrame.getShell());
		TaxRateDialog dialog = null;
		for (Shell s : SwtThread.getDisplay().getShells())
			if (s instanceof TaxRateDialog && !s.isDisposed())
				dialog = (TaxRateDialog) s;
		// The abbreviation is in column 1; every row showing CA is selected in turn, so the last
		// such row stays selected.
		for (TableItem row : dialog.getTable().getItems())
			if ("CA".equals(row.getText(1)))
				dialog.getTable().setSelection(row);
		// The double-click event opens the table editor on the selected row, and its control is
		// cast to Text to receive the rate.
		dialog.getTable().notifyListeners(SWT.MouseDoubleClick, new Event());
		((Text) dialog.getTableEditor().getEditor()).setText(rate);
		return dialog;
	}

	public void testTableRateTypedInTheDialogTaxesAnOrderShippedToThatState() throws Exception {
		// The dialog rewrites the working folder's state table on OK; it is put back afterwards.
		File rates = new File("config/staterates.xml");
		byte[] shipped = Files.readAllBytes(rates.toPath());
		// What Charges Options stores for "Calculate as Sum of Item Prices" and "Calculate using Tax Table".
		Preferences.put(RegistryKey.CHARGES_SUBTOTAL_METHOD, "calculate");
		Preferences.put(RegistryKey.CHARGES_TAX_METHOD, "calculate");
		Preferences.getInstance().setTaxRateCalcMethod(Preferences.TaxRateCalculationMethod.TAX_TABLE);
		Preferences.getInstance().setTaxRateMethod(Preferences.TaxRateBasis.SHIP_TO_ADDRESS);
		try {
			SwtThread.syncExec(new Runnable() {
				public void run() {
					TaxRateDialog dialog = editCaRate("7.25");
					dialog.getOkButton().notifyListeners(SWT.Selection, new Event());
				}
			});
			// The saved file must hold CA's tax on the line after its abbv, indented by two
			// spaces.
			assertTrue(new String(Files.readAllBytes(rates.toPath()), "UTF-8")
					.contains("<abbv>CA</abbv>\n  <tax>7.25</tax>"));

			// 2 × 50.00 at 7.25 %; the state is found by its name as well as by its abbreviation.
			assertEquals(0, order("California").getEffectiveTax().compareTo(new DBMoney("7.25", "USD")));
			// Lower-case ca still finds California's rate.
			assertEquals(0, order("ca").getEffectiveTax().compareTo(new DBMoney("7.25", "USD")));

			// Another rate and the default-rate method, then Cancel: the saved table still applies.
			SwtThread.syncExec(new Runnable() {
				public void run() {
					TaxRateDialog dialog = editCaRate("9.99");
					dialog.getTaxCalculationCombo().select(0);
					// Selection is fired after select, because select alone sends no event to the
					// dialog.
					dialog.getTaxCalculationCombo().notifyListeners(SWT.Selection, new Event());
					dialog.getCancelButton().notifyListeners(SWT.Selection, new Event());
				}
			});
			// Still 7.25 on a 100.00 subtotal: neither the 9.99 rate nor the method change took
			// effect.
			assertEquals(0, order("CA").getEffectiveTax().compareTo(new DBMoney("7.25", "USD")));
		} finally {
			// Runs even when an assertion above has failed.
			Files.write(rates.toPath(), shipped);
		}
	}
}
