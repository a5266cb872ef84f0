/*
 * Lists the Rate entries of a RatesInfo in a full-row-selection table with five columns: ship
 * type, delivery, base price, services and total. Each row keeps its Rate as item data, so the
 * selected ship type can be read back from the selection.
 */
package com.selsavio.ui.orders;

import com.selsavio.orders.Rate;
import com.selsavio.orders.RatesInfo;
import com.selsavio.orders.ShipType;
import com.selsavio.util.gui.SwtTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class RatesTable extends SwtTable {
	public RatesTable(Composite parent, int style) {
		// FULL_SELECTION is always added to the caller's style, so a click selects the whole row.
		super(parent, SWT.FULL_SELECTION | style);

		getVerticalBar().setVisible(true);
		getHorizontalBar().setVisible(false);

		setLinesVisible(true);
		setHeaderVisible(true);

		TableColumn newColumnTableColumn = new TableColumn(this, SWT.NONE);
		newColumnTableColumn.setWidth(110);
		newColumnTableColumn.setText("Ship Type");

		TableColumn shipTimeColumn = new TableColumn(this, SWT.NONE);
		shipTimeColumn.setWidth(110);
		shipTimeColumn.setText("Delivery");
		
		TableColumn newColumnTableColumn_1 = new TableColumn(this, SWT.NONE);
		newColumnTableColumn_1.setWidth(70);
		newColumnTableColumn_1.setText("Base Price");

		TableColumn newColumnTableColumn_2 = new TableColumn(this, SWT.NONE);
		newColumnTableColumn_2.setWidth(70);
		newColumnTableColumn_2.setText("Services");

		TableColumn newColumnTableColumn_3 = new TableColumn(this, SWT.NONE);
		newColumnTableColumn_3.setWidth(70);
		newColumnTableColumn_3.setText("Total");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public void addRateTableItem(Rate rate, ShipType selected) {
		TableItem item = new TableItem(this, SWT.NONE);

		// The text order here must match the order in which the constructor creates the columns.
		item.setText(new String[] { 
				rate.getShipType().getDisplayName().toString(), 
				rate.getShipTime().toString(), 
				rate.getBasePrice().toString(), 
				rate.getAddedServices().toString(), 
				rate.getTotalWithDiscount().toString() 
		});
		
		// The Rate stored on the row is what getSelectedShipType reads later.
		item.setData(rate);
		
		// setSelection replaces any earlier selection, so if several rates share the selected type
		// the last one added stays selected; a null type selects nothing.
		if (selected != null && rate.getShipType().equals(selected)) {
			setSelection(item);
		}
	}
	
	public void showRates(RatesInfo rates, ShipType selected) {
		// Rows are always cleared first, so unavailable rates leave the table empty.
		this.removeAll();
		if (rates.isRatesAvailable()) {
			for (Rate rate : rates.getRates()) {
				addRateTableItem(rate, selected);
			}
		}
	}

	public ShipType getSelectedShipType() {
		// Needs at least one selected row; only the rate of the first selected row is used.
		Rate rate = (Rate) this.getSelection()[0].getData();
		return rate.getShipType();
	}
}
