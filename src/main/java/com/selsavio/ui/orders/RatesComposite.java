/*
 * Shows two tables of shipping rates in a two-column grid, one for the order and one for the
 * selected box, above a status line with a reload link. A caller fills both tables through
 * showRates, which also chooses the status text from the order and box rate data and posts any
 * rate errors to the message console on a later UI turn. clear empties the tables and the status
 * line. The tables and the reload link are handed out through getters so a controller can attach
 * its own listeners.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.SwtThread;
import com.selsavio.orders.RatesInfo;
import com.selsavio.orders.ShipType;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class RatesComposite extends Composite {
	private final RatesTable orderRates;
	private final Label statusLabel;
	private final Link reloadIcon;
	private final RatesTable boxRates;

	public RatesComposite(Composite parent, int style) {
		super(parent, style);

		// With two columns each heading label sits beside a separator that stretches across the
		// rest of its row, while the tables and the status strip span both columns.
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.horizontalSpacing = Native.H_SPACING;
		setLayout(gl);

		Label orderRatesLabel = new Label(this, SWT.NONE);
		orderRatesLabel.setText("Order Rates");

		Label label = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

		orderRates = new RatesTable(this, SWT.BORDER);
		// Scrolling moves 10 units per arrow step and 20 per page; the box table below gets the
		// same values.
		orderRates.getHorizontalBar().setIncrement(10);
		orderRates.getHorizontalBar().setPageIncrement(20);
		orderRates.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true, 2, 1));

		Label boxRatesLabel = new Label(this, SWT.NONE);
		boxRatesLabel.setText("Box Rates");

		Label label_1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_1.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false));

		boxRates = new RatesTable(this, SWT.BORDER);
		boxRates.getHorizontalBar().setPageIncrement(20);
		boxRates.getHorizontalBar().setIncrement(10);
		boxRates.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, true, 2, 1));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 2, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		// The status label takes the spare width, so the reload link stays at the right edge; it
		// reads "Empty" until the first showRates or clear.
		statusLabel = new Label(composite, SWT.BORDER);
		statusLabel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		statusLabel.setText("Empty");

		reloadIcon = new Link(composite, SWT.NONE);
		reloadIcon.setText("<a>reload</a>");
	}
	
	/**
	 * The boxRates parameter shadows the field, so the box table is reached through getBoxRates()
	 * and boxRates below means the data passed in. Only the order table gets the selected ship
	 * type; the box table is filled with no selection.
	 */
	public void showRates(RatesInfo rates, ShipType selected, RatesInfo boxRates) {
		orderRates.showRates(rates, selected);
		getBoxRates().showRates(boxRates, null);
		
		// Status order: a predefined order rate set shows its own description; otherwise box rates
		// that carry weight info give the "Based on selected box ..." text; otherwise the line is
		// blanked so old text does not linger.
		if (rates.isPredefined()) {
			setStatusText(rates.getDescription());
		} else if (boxRates.isRatesAvailable() && boxRates.getWeightInfo() != null) {
			setStatusText("Based on selected box " + boxRates.getWeightInfo().toString());
		} else {
			setStatusText("");
		}

		if (rates.hasErrors()) {
			// The error line is added through SwtThread.asyncExec, so it runs after this method
			// returns rather than in the middle of the table update.
			SwtThread.asyncExec(new Runnable() {
				public void run() {
					MessageConsole.addLineToHeader("Other Messages", "Rates Error", rates.getErrors());
				}
			});
		}
	}

	/**
	 * Stand-alone preview: opens a 640 by 480 window holding an empty instance and pumps events
	 * until the window is disposed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setSize(640, 480);
		shell.setLocation(200, 200);
		shell.setLayout(new FillLayout());
	    shell.setText("RatesComposite");

		new RatesComposite(shell, SWT.NONE);

		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		shell.dispose();
	}

	public void clear() {
		orderRates.removeAll();
		boxRates.removeAll();
		setStatusText("");
	}

	private void setStatusText(String information) {
		statusLabel.setText(information);
		// update() makes pending paints run now, so the new status text appears even while the UI
		// thread stays busy.
		update();
	}

	public RatesTable getOrderRates() {
		return orderRates;
	}

	public RatesTable getBoxRates() {
		return boxRates;
	}

	public Control getReloadIcon() {
		return reloadIcon;
	}

	public ShipType getSelectedShipType() {
		return orderRates.getSelectedShipType();
	}
}
