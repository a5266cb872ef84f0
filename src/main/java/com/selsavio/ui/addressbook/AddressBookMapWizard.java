/*
 * Sets up the generic mapping wizard for address book maps: four pages in order (intro, source
 * selection, field linking against AddressBookMap.fields, options), and on finish it saves the
 * edited map through the shared AddressBookMapManager.
 */
package com.selsavio.ui.addressbook;

import com.selsavio.mapwizard.IntroPageController;
import com.selsavio.mapwizard.LinkPageController;
import com.selsavio.mapwizard.MappingWizard;
import com.selsavio.mapwizard.PickSourceController;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtWizardPage;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

public class AddressBookMapWizard extends MappingWizard
{

	public AddressBookMapWizard(String title, boolean modal, Shell parent,
			AddressBookMap map)
	{
		super(title, modal, parent, map);
	}

	@Override
	protected SwtWizardPage[] getPages()
	{
		return new SwtWizardPage[]
		{ new IntroPageController(this), new PickSourceController(this),
				new LinkPageController(this, AddressBookMap.fields,
						"Address book fields"),
				new OptionsController(this) };
	}

	@Override
	protected boolean finishWizard()
	{
		AddressBookMap map = (AddressBookMap) getMappingModel();
		try
		{
			// addMap also broadcasts AddressBookMapsChanged, which makes an open import dialog
			// rebuild its format list.
			AddressBookMapManager.getInstance().addMap(map, this);
			return true;
		}
		catch (IOException e)
		{
			// On a failed save the error is shown and false is returned to report that the wizard
			// did not finish.
			SStandardDialog
					.displayErrorDialog(
							"The map couldn't be saved. Check it's name.", true); //$NON-NLS-0$
		}
		// If error
		return false;
	}
}
