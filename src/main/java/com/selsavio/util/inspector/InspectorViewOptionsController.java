/*
 * Connects the generic view options controller to an InspectorModel. The model's view type names
 * are wrapped as RowOption entries for the active and available lists, and a chosen list is turned
 * back into names, stored in the model, and followed by an update of the order inspector.
 */
package com.selsavio.util.inspector;

import com.selsavio.ui.orders.OrderInspector;
import com.selsavio.ui.viewoptions.ViewOptionsController;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

public class InspectorViewOptionsController extends ViewOptionsController {
	public InspectorViewOptionsController(Shell view, OrderInspector orderInspector, InspectorModel model) {
		super(view);
		this.model = model;
		this.inspector = orderInspector; 
	}
	private InspectorModel model;
	private OrderInspector inspector;

	protected ArrayList<ViewOption> getActiveViewOptions() {
		ArrayList<ViewOption> r = new ArrayList<ViewOption>();
		for (String name: model.getActiveViewTypes()) {
			r.add(new RowOption(name));
		}
		return r;
	}

	protected ArrayList<ViewOption> getAvailableViewOptions() {
		ArrayList<ViewOption> r = new ArrayList<ViewOption>();
		for (String name: model.getAvailableViewTypes()) {
			r.add(new RowOption(name));
		}
		return r;
	}
	
	protected void setActiveViewOptions(ArrayList<ViewOption> options) {
		ArrayList<String> sOptions = new ArrayList<String>();
		for (ViewOption option: options) {
			// Every option passed in must be a RowOption or the cast throws; the names keep the
			// list's order.
			sOptions.add(((RowOption)option).rowName);
		}
		model.setActiveViewTypes(sOptions);
		// Runs only after the model holds the new list, so the inspector updates with the new view
		// types.
		inspector.update(true);
	}
	
	protected class RowOption extends ViewOptionsController.ViewOption {
		String rowName;
		public RowOption(String rowName) {
			this.rowName = rowName;
		}
		public String getName() { return rowName; }
	}

}
