/*
 * Wizard page for naming the mapping model, with the view created lazily on the first getView
 * call. prepare copies the model's current name into the text field. Next is allowed only when the
 * trimmed text is non-empty. next and previous both write the text back to the model.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.mapwizard.MappingWizard;
import com.selsavio.mapwizard.RSMap;
import com.selsavio.util.gui.SwtWizard;
import com.selsavio.util.gui.SwtWizardPage;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OptionsController extends SwtWizardPage {

	private static Logger log = Logger.getLogger(OptionsController.class);
	
	OptionsComposite view;

	public OptionsController(SwtWizard wizard) {
		super(wizard);
	}

	@Override
	public Composite getView(Composite parent) {
		if(view == null){
			initializeView(parent);
		}
		return view;
	}
	
	private void initializeView(Composite parent){
		view = new OptionsComposite(parent, SWT.NONE);
	}

	@Override
	protected void prepare() {
		// Before the view exists there is no field to fill, so prepare does nothing.
		if(view != null){
			MappingWizard mwizard = (MappingWizard)wizard;
			RSMap map = mwizard.getMappingModel();
			view.mapNameText.setText(map.getName());
		}
	}

	@Override
	protected boolean isNextAllowed() {
		// A name made only of whitespace keeps Next disabled.
		return !view.mapNameText.getText().trim().equals("");
	}

	@Override
	protected void next() {
		RSMap mappingModel = ((MappingWizard)wizard).getMappingModel();
		// The text is stored untrimmed, so leading and trailing spaces are kept in the name.
		mappingModel.setName(view.mapNameText.getText());
	}

	@Override
	protected void previous() {
		// Going back also saves the typed name, so it is not lost when the user returns to this
		// page.
		next();
	}

	@Override
	public String getTitle() {
		return "Options";
	}
	
}
