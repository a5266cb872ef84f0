package com.selsavio.ui.orders;

import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.orders.Order;
import com.selsavio.ui.Colors;
import com.selsavio.util.DBMoney;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SHintText;
import com.selsavio.util.inspector.DBMoneyTextFieldController;
import com.selsavio.util.inspector.InspectorRowProvider;
import com.selsavio.util.inspector.InspectorRowStatus;

import java.util.Arrays;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Binds one SWT control to the inspector row found by path for the order and box set through
 * setOrder/setOrderBox. User edits are written into the row, and the control is refreshed from the
 * row.
 */
public class InspectorRowBackedFieldController {

	/**
	 * Console label for the field. may be null
	 */
	private final Label label;

	/**
	 * The control showing and editing the row value
	 */
	private final Control control;

	/**
	 * Source states for this control, never NULL.
	 */
	private final InspectorRowProvider[] rows;

	/**
	 * Path of source states for this control, never NULL.
	 */
	private final String rowPath;

	/**
	 * The control refers to a row of a box of an order.
	 */
	private long orderId;

	/**
	 * The order box this row refers to. Normally, the first (zero'th) box is
	 * the one we use, but there is an option to be able to use any box.
	 */
	private int boxNumber = -1;

	/**
	 * NULL or the current order object if it could not be written to the db so
	 * far
	 */
	private Order currentOrder;

	/**
	 * True while the control is being refreshed from the row
	 */
	private boolean isRefreshing;

	public InspectorRowBackedFieldController(Control control, InspectorRowProvider[] inspectorStates, String path) {
		this(control, inspectorStates, path, null);
	}

	public InspectorRowBackedFieldController(Control control, InspectorRowProvider[] inspectorStates, String path, Label label) {
		this.control = control;
		rows = inspectorStates;
		rowPath = path;
		this.label = label;

		if(control instanceof Button) {
			// a button has a single listener to notify us of its change
			Callback.add(control, SWT.Selection, this, "handleModify");
		}
		else {
			// a widget may be changed by a default selection (e.g. pressing
			// return) or by modifying it and then leaving it, in which case we
			// will recieve a focus lost event.
			Callback.add(control, SWT.DefaultSelection, this, "handleModify");
			Callback.add(control, SWT.FocusOut, this, "handleModify");
		}

		if(control instanceof Combo) {
			// the user could have chosen an item from the list of a combo box
			// without a focus out or a default selection event being raised.
			Callback.add(control, SWT.Selection, this, "handleModify");
		}

		// select the value part of money fields upon entry
		if(isTextControl(control)) {
			// Mouse events are hooked as well as focus-in, so that clicking into a money field
			// still ends with its value part selected.
			Callback.add(control, SWT.FocusIn, this, "handleFocusInOrMouseDown");
			Callback.add(control, SWT.MouseDown, this, "handleFocusInOrMouseDown");
			Callback.add(control, SWT.MouseUp, this, "handleFocusInOrMouseDown");
		}

		Callback.add(control, SWT.Dispose, this, "dispose");
	}

	/**
	 * Returns true if the control in question has text
	 */
	private boolean isTextControl(Control control) {
		return (control instanceof Text || control instanceof SHintText);
	}

	/**
	 * Selects the value part of a DBMoney control on focus in.
	 */
	private void handleFocusInOrMouseDown(Event e) {
		InspectorRowProvider row = getRow();
		if(row == null) {
			return;
		}
		if(row.getValueClass() == DBMoney.class) {
			// Cancels the default handling of the event so the selection made below is kept.
			e.doit = false;
			Text textControl;
			if(control instanceof Text) {
				textControl = (Text) control;
			}
			else if(control instanceof SHintText) {
				textControl = ((SHintText) control).getControl();
			}
			else {
				throw new AssertionError("Either Text or SHintText text control expected");
			}
			// Selects only when nothing is selected yet, so a selection the user already made
			// stays.
			if(textControl.getSelectionText().length() == 0) {
				new DBMoneyTextFieldController(textControl).selectValuePart();
			}
		}
	}

	private InspectorRowProvider getRow() {
		// An unsaved order is looked up by its object and takes precedence. Otherwise the order is
		// looked up by id.
		if(currentOrder != null) {
			return InspectorRowProvider.getRowByPath(rows, currentOrder, boxNumber, rowPath);
		}
		// use the state manager
		return InspectorRowProvider.getRowByPath(rows, orderId, boxNumber, rowPath);
	}

	public void dispose() {

	}

	private boolean isDisposed() {
		return (control == null || control.isDisposed());
	}

	/**
	 * A field component of the order has changed
	 */
	private void handleModify() {
		if(isDisposed()) {
			return;
		}
		if(isRefreshing) {
			// setting the text of an editbox will raise modify events
			return;
		}
		InspectorRowProvider row = getRow();
		if(row == null) {
			return;
		}

		row.getValue();

		if(control instanceof Text) {
			setValue(row, ((Text) control).getText());
		}
		else if(control instanceof SHintText) {
			setValue(row, ((SHintText) control).getText());
		}
		else if(control instanceof Combo && row.isReadOnlyDropDown()) {
			// we have a read only dropdown
			int index = ((Combo) control).getSelectionIndex();
			// zero is reserved for non-set values
			if(index == 0) {
				setValue(row, "");
			}
			else {
				// Combo index 3 maps to row choice 2, because index 0 is the "<not set>" entry
				// that _refresh prepends.
				setValue(row, new Integer(index - 1));
			}
		}
		else if(control instanceof Combo) {
			// there are too many ways to set a text of a combo (manual modify
			// of the control,click on list => control filled, highlight in list
			// an press return => control filled, ...)
			// take the text the one and only location for the combo data
			setValue(row, ((Combo) control).getText());
		}
		else if(control instanceof Button) {
			setValue(row, ((Button) control).getSelection() ? Boolean.TRUE : Boolean.FALSE);
		}

		// this should have raised an event, but it might not have raised due to
		// events suppressed, so do a local refresh
		_refresh();
	}

	/**
	 * Skips the write when the value is unchanged. Only OrderInspectorRow rows are written; other
	 * row types are left untouched.
	 */
	private void setValue(InspectorRowProvider row, Object value) {
		// text controls deliver strings, so compare the string forms here
		if(isTextControl(control)) {
			if(row.getValue() != null && row.getValue().toString().equals(value)) {
				// text control so this is a nop, we cannot compare sometimes
				// string to string => longer code
				// It will save time in db if we just get out of here
				return;
			}
		}
		else {
			// if the value is identical we can ignore it, if not, it must be
			// taken over
			if(SUtility.equals(row.getValue(), value)) {
				// no change
				return;
			}
		}

		if(row instanceof OrderInspectorRow) {
			Order o = ((OrderInspectorRow) row).getOrder();
			if(o == null) {
				return;
			}

			// A true id of -1 marks an order not yet in the database. Only stored orders take the
			// write lock.
			if(o.getTrueIdLong() != -1) {
				// we need a write lock on the order if it was inserted into db
				// already
				OrderBuffer.getInstance().getOrderLock(o);
			}
			try {
				InspectorRowEditing.setValueForSource(row, value);
			}
			finally {
				// The lock is released in finally, so a failing write cannot leave the order
				// locked. An unsaved order instead gets an OrderChangedEvent with id -1, so
				// listeners still learn of the edit.
				if(o.getTrueIdLong() != -1) {
					OrderBuffer.getInstance().releaseOrderLock(o);
				}
				else {
					// we need to raise a changed event indicating that the
					// contents of the order have changed
					EventManager.sendEvent(new OrderChangedEvent(new Long(-1)));
				}
			}
		}

	}

	/**
	 * This causes the UI to refresh, to display all changes made to the rows
	 * since the last update.
	 */
	public void refresh() {
		// Refreshing after disposal is an error. A nested refresh is ignored.
		if(isDisposed()) {
			throw new IllegalStateException("Can't refresh disposed instance.");
		}
		if(isRefreshing) {
			return;
		}
		// While this flag is set, handleModify ignores the events raised by setting the text. It
		// is reset in finally so that an exception cannot leave user edits ignored.
		isRefreshing = true;
		try {
			_refresh();
		}
		finally {
			isRefreshing = false;
		}
	}

	private void _refresh() {
		// get the source
		InspectorRowProvider row;
		if(currentOrder != null) {
			row = OrderInspectorRow.getRowByPath(rows, currentOrder, boxNumber, rowPath);
		}
		else {
			row = OrderInspectorRow.getRowByPath(rows, orderId, boxNumber, rowPath);
		}

		// With no row, the control is disabled and blanked, and the label returns to the normal
		// color.
		if(row == null) {
			control.setEnabled(false);
			setSelection(false);
			if(control instanceof Combo && ((Combo) control).getItemCount() > 0) {
				((Combo) control).select(0);
			}
			setText("");
			if(label != null) {
				label.setForeground(Colors.getInstance().FIELD_LABEL_NORMAL);
			}

			if(control instanceof SHintText) {
				SHintText hintText = (SHintText) control;
				hintText.setHint(null);
			}
		}
		else {
			control.setEnabled(row.isEditable());
			
			if(control instanceof Combo) {
				if(row.isReadOnlyDropDown() && (control.getStyle() & SWT.READ_ONLY) == 0) {
					// a read only dropdown row on a combo that is not read
					// only cannot be edited, so disable it
					control.setEnabled(false);
					// Returns early, leaving the shown value and the label color unchanged.
					return;
				}

				String[] dropDownChoices = row.getDisplayDropDownChoices();
				if(dropDownChoices == null) {
					dropDownChoices = new String[0];
				}

				if(row.isReadOnlyDropDown()) {
					// Prepending "<not set>" makes each combo index equal to the row choice index
					// plus one.
					dropDownChoices = SUtility.join(new String[] { "<not set>" }, dropDownChoices);
				}

				if(!Arrays.equals(dropDownChoices, ((Combo) control).getItems())) {
					// may cause problems with the max drop down size, if it is
					// reset for each change
					((Combo) control).setItems(dropDownChoices);
				}

				// The visible item count of 20 is set only on Windows.
				if(Native.isWindows()) {
					((Combo) control).setVisibleItemCount(20);
				}
			}

			if(row.getValueClass() == Boolean.class) {
				setSelection(((Boolean) row.getDisplayValue()));
			}
			else if(row.isReadOnlyDropDown() && control instanceof Combo && ((Combo) control).getItemCount() > 0) {
				// read only dropdown
				String[] choices = row.getDropDownChoices();
				if(choices != null && choices.length > 0) {
					// A value that matches no choice selects index 0, "<not set>". A value equal
					// to choices[2] selects index 3.
					int choice = 0;
					String value = row.getValue().toString();
					for(int i = 0; i < choices.length; i++) {
						if(choices[i].equals(value)) {
							// combo boxes always start with the <not set>
							// entry, so offset the choice by one
							choice = i + 1;
							break;
						}
					}

					((Combo) control).select(choice);
				}
			}
			else if(control instanceof SHintText) {
				SHintText hintText = (SHintText) control;
				String displayValue = row.getDisplayValue().toString();
				// The hint shows the display value, but never "<not set>". The text shows the raw
				// value only when the row is set.
				if("<not set>".equals(displayValue)) {
					displayValue = "";
				}
				hintText.setHint(displayValue);
				hintText.setText((row.isSet() ? row.getValue().toString() : ""));
			}
			else {
				if(row.isSet()) {
					// this will raise handleModify, but this one is disabled
					setText(row.getDisplayValue().toString());
				}
				else {
					setText("");
				}
			}

			// a normal status shows the normal label color, any other status
			// the error color
			if(label != null) {
				if(row.getValueStatus() == InspectorRowStatus.NORMAL)
					label.setForeground(Colors.getInstance().FIELD_LABEL_NORMAL);
				else
					label.setForeground(Colors.getInstance().FIELD_LABEL_ERROR);
			}
		}
	}

	public void setSelection(boolean selection) {
		if(control instanceof Button) {
			((Button) control).setSelection(selection);
		}
	}

	public void setText(String text) {
		if(control instanceof Combo) {
			((Combo) control).setText(text);
		}
		else if(control instanceof Text) {
			((Text) control).setText(text);
		}
		else if(control instanceof SHintText) {
			((SHintText) control).setText(text);
		}
	}

	public String getText() {
		if(control instanceof Combo) {
			return ((Combo) control).getText();
		}
		else if(control instanceof Text) {
			return ((Text) control).getText();
		}
		else if(control instanceof SHintText) {
			return ((SHintText) control).getText();
		}
		// Returns null for buttons and for any other control without text.
		return null;
	}

	public void setOrder(long trueid) {
		this.orderId = trueid;
		this.currentOrder = null;
	}

	public void setOrderBox(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	/**
	 * For orders without a true id only. Until setOrder(long) is called again, this order is used
	 * instead of an id.
	 */
	public void setOrder(Order currentOrder) {
		if(currentOrder.getTrueId().isSet()) {
			throw new IllegalArgumentException("use setOrder(long) to hook up an in database order");
		}
		this.currentOrder = currentOrder;
	}
}
