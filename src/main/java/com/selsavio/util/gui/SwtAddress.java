/*
 * Builds an SWT address form inside a titled group and moves data between it and an OrderAddress.
 * The form has company, name, street, city, state, zip, country, phone and email fields plus a
 * residential check box. setAddress fills the widgets while a flag mutes the form's own change
 * events, and getAddress reads the widget text back into a new OrderAddress. Edits in any child
 * widget are re-fired from this composite, so outside code listens here rather than on each field.
 * setNarrow rebuilds the whole group with smaller field widths.
 */
package com.selsavio.util.gui;

import com.selsavio.orders.OrderAddress;
import com.selsavio.shipping.Country;
import com.selsavio.shipping.ISOCountry;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SwtAddress extends Composite {
	/**
	 * Width hints for the fields that take one; narrow mode uses the smaller value.
	 */
	private static final int WIDGET_WIDTH = 130;
	private static final int WIDGET_WIDTH_NARROW = 90;

	private SHintText companyT;
	private SHintText firstNameT;
	private SHintText lastNameT;
	private SHintText address1T;
	private SHintText address2T;
	private SHintText cityT;
	private SHintText stateT;
	private SHintText zipT;
	private SHintText phoneT;
	private Combo countryT;
	private SHintText emailT;
	private Button addressIsResidentialButton;

	private Group group;

	private boolean narrow = false;

	/**
	 * Address last passed to setAddress or the constructor; initGroup checks it for null to decide
	 * whether to default the country.
	 */
	private OrderAddress target;

	private String title;

	private boolean editable;

	/**
	 * True only while setAddress writes into the widgets, so handleEdit and handleEvent drop the
	 * events those writes cause.
	 */
	private boolean programaticChange = false;

	public SwtAddress(Composite parent, String title, OrderAddress target, boolean editable) {
		super(parent, SWT.NONE);

		this.title = title;
		this.editable = editable;
		this.target = target;
		// Widgets must exist before setAddress, which writes into every field. With no target, a
		// blank OrderAddress is shown instead.
		initWidgets();
		if (target != null) {
			setAddress(target);
		} else {
			setAddress(new OrderAddress());
		}
		// initGroup already applies the flag when it builds the widgets; this applies it again
		// once the address is filled in.
		setEditable(editable);
	}

	public SwtAddress(Composite parent, String title, boolean editable) {
		this(parent, title, null, editable);
	}

	/**
	 * style is not used; the form always gets the title Address, no target and editable fields.
	 */
	public SwtAddress(Composite parent, int style) {
		this(parent, "Address", null, true);
	}

	public void setText(String text) {
		title = text;
		group.setText(title);
	}

	/**
	 * Disposes the old group and builds a new one with the other width. The values shown before
	 * are not copied into the new widgets.
	 */
	public void setNarrow(boolean narrow) {
		this.narrow = narrow;
		group.dispose();
		initWidgets();
	}

	/**
	 * Zero margins let the group fill this composite edge to edge, and the group stretches both
	 * ways.
	 */
	private void initWidgets() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);

		group = new Group(this, SWT.NONE);
		group.setText(title);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(data);

		initGroup(group);
	}

	private void initGroup(Composite panel) {
		// With narrow set, fields that take this hint are 90 pixels wide instead of 130.
		int widgetWidth = narrow ? WIDGET_WIDTH_NARROW : WIDGET_WIDTH;

		GridLayout layout = new GridLayout();
		layout.marginWidth = Native.H_MARGIN / 2;
		layout.marginHeight = Native.V_MARGIN / 2;
		layout.verticalSpacing = Native.V_MINIMAL_SPACING;
		// Four grid columns hold two label and field pairs per row. Widgets are placed strictly in
		// creation order, so moving or adding one shifts every later cell.
		layout.numColumns = 4;
		panel.setLayout(layout);

		// Create widgets
		Label companyL = new Label(panel, SWT.NONE);
		companyL.setText("Company:");
		GridData data = new GridData();

		companyT = new SHintText(panel, SWT.BORDER);
		companyT.setHint("Company name");
		data = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		data.widthHint = widgetWidth;
		companyT.setLayoutData(data);
		// This empty label fills the third cell, so the residential check box lands in the fourth
		// column of the company row.
		new Label(panel, SWT.NONE);

		// Parented to group, which is the same composite as panel because initWidgets passes
		// group.
		addressIsResidentialButton = new Button(group, SWT.CHECK);
		addressIsResidentialButton.setText("Residential Address");
		GridData gd_addressIsResidentialButton = new GridData();
		addressIsResidentialButton.setLayoutData(gd_addressIsResidentialButton);

		Label firstNameL = new Label(panel, SWT.NONE);
		firstNameL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		firstNameL.setText("First:");

		firstNameT = new SHintText(panel, SWT.BORDER);
		firstNameT.setHint("First name");
		GridData gd_firstNameT = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd_firstNameT.widthHint = widgetWidth;
		firstNameT.setLayoutData(gd_firstNameT);

		Label lastNameL = new Label(panel, SWT.NONE);
		lastNameL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		lastNameL.setText("Last:");

		lastNameT = new SHintText(panel, SWT.BORDER);
		lastNameT.setHint("Last name");
		GridData gd_lastNameT = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd_lastNameT.widthHint = widgetWidth;
		lastNameT.setLayoutData(gd_lastNameT);

		Label address1L = new Label(panel, SWT.NONE);
		address1L.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		address1L.setText("Address:");

		address1T = new SHintText(panel, SWT.BORDER);
		address1T.setHint("Street Address");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		address1T.setLayoutData(data);

		Label address2L = new Label(panel, SWT.NONE);
		address2L.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		address2L.setText("Apt/Suite:");

		address2T = new SHintText(panel, SWT.BORDER);
		address2T.setHint("Apartment or Suite");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		data.widthHint = widgetWidth;
		address2T.setLayoutData(data);

		Label cityL = new Label(panel, SWT.NONE);
		cityL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		cityL.setText("City:");

		cityT = new SHintText(panel, SWT.BORDER);
		cityT.setHint("City");
		cityT.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

		Label stateL = new Label(panel, SWT.NONE);
		stateL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		stateL.setText("State:");

		stateT = new SHintText(panel, SWT.BORDER);
		stateT.setHint("State");
		stateT.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label zipL = new Label(panel, SWT.NONE);
		zipL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		zipL.setText("Zip:");

		zipT = new SHintText(panel, SWT.BORDER);
		zipT.setHint("Zip");
		GridData gd_zipT = new GridData(SWT.LEFT, SWT.TOP, false, false);
		// The zip field has a fixed 80-pixel hint whatever the narrow setting, and it is
		// left-aligned rather than filled.
		gd_zipT.widthHint = 80;
		zipT.setLayoutData(gd_zipT);

		Label countryL = new Label(panel, SWT.NONE);
		countryL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		countryL.setText("Country:");

		countryT = new Combo(panel, SWT.BORDER);
		// Entries are the known countries' toString text. The combo is not read-only, so
		// getAddress returns whatever text is typed or picked.
		Country[] countries = ISOCountry.getKnownCountries();
		for (Country country : countries) {
			countryT.add(country.toString());
		}

		GridData gd_countryT = new GridData(SWT.FILL, SWT.TOP, false, false);
		gd_countryT.widthHint = widgetWidth;
		countryT.setLayoutData(gd_countryT);

		Label phoneL = new Label(panel, SWT.NONE);
		phoneL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		phoneL.setText("Phone:");

		phoneT = new SHintText(panel, SWT.BORDER);
		phoneT.setHint("Phone Number");
		phoneT.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		Label emailL = new Label(panel, SWT.NONE);
		emailL.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false));
		emailL.setText("Email:");

		emailT = new SHintText(panel, SWT.BORDER);
		emailT.setHint("Email Address");
		data = new GridData(SWT.FILL, SWT.CENTER, false, false);
		emailT.setLayoutData(data);

		// Applies the current editable flag to the freshly built widgets, which matters when
		// setNarrow rebuilds the group.
		setEditable(editable);

		// Every child, labels included, forwards Modify, FocusOut and Selection through
		// handleEvent. Text fields and the combo also raise one Modify through handleEdit on
		// change, and the check box does so on selection.
		for (Control ctrl : panel.getChildren()) {
			Callback.add(ctrl, SWT.Modify, this, "handleEvent");
			Callback.add(ctrl, SWT.FocusOut, this, "handleEvent");
			Callback.add(ctrl, SWT.Selection, this, "handleEvent");

			if (ctrl instanceof SHintText || ctrl instanceof Text) {
				Callback.add(ctrl, SWT.Modify, this, "handleEdit");
			} else if (ctrl instanceof Combo) {
				Combo st = (Combo) ctrl;
				Callback.add(st, SWT.Modify, this, "handleEdit");
			} else if (ctrl instanceof Button) {
				Button bt = (Button) ctrl;
				Callback.add(bt, SWT.Selection, this, "handleEdit");
			} else if (ctrl instanceof Label) {
			}
		}

		// Runs only while no address has been set, that is on the first build when the constructor
		// got no target. setAddress then writes the address's own country over it.
		if (target == null) {
			countryT.setText("United States");
		}
	}

	/**
	 * Turns any field change into one Modify event on this composite, with this composite as the
	 * widget, so listeners need not know which field changed.
	 */
	private void handleEdit() {
		if (programaticChange) {
			return;
		}

		Event e = new Event();
		e.widget = this;
		notifyListeners(SWT.Modify, e);
	}

	/**
	 * Re-fires the child's event on this composite with the same type and the same Event object.
	 */
	private void handleEvent(Event e) {
		if (programaticChange) {
			return;
		}

		notifyListeners(e.type, e);
	}

	/**
	 * address must not be null. Each value is turned into text with an empty-string fallback, and
	 * the check box defaults to unchecked.
	 */
	public void setAddress(OrderAddress address) {
		programaticChange = true;
		target = address;
		companyT.setText(target.getCompany().toString(""));
		firstNameT.setText(target.getNameFirst().toString(""));
		lastNameT.setText(target.getNameLast().toString(""));
		address1T.setText(target.getAddress1().toString(""));
		address2T.setText(target.getAddressApt().toString(""));
		cityT.setText(target.getCity().toString(""));
		stateT.setText(target.getState().toString(""));
		zipT.setText(target.getZip().toString(""));
		countryT.setText(target.getCountryString().toString(""));
		phoneT.setText(target.getPhone().toString(""));
		emailT.setText(target.getEmail().toString(""));
		addressIsResidentialButton.setSelection(target.getResidential().asBoolean(false));
		programaticChange = false;
	}

	/**
	 * Builds a fresh OrderAddress from the current widget text on every call; the stored target is
	 * not changed.
	 */
	public OrderAddress getAddress() {
		OrderAddress r = new OrderAddress(
				new DBString(companyT.getText(), true),
				new DBString(firstNameT.getText(), true),
				new DBString(lastNameT.getText(), true),
				new DBString(address1T.getText(), true),
				new DBString(address2T.getText(), true),
				new DBString(cityT.getText(), true),
				new DBString(stateT.getText(), true),
				new DBString(zipT.getText(), true),
				new DBString(countryT.getText(), true),
				new DBString(phoneT.getText(), true),
				new DBString(emailT.getText(), true),
				new DBBoolean(addressIsResidentialButton.getSelection()));

		return r;
	}

	/**
	 * Text fields become read-only, while the combo and check box are disabled; labels are left as
	 * they are. It walks the current group, so it also covers widgets rebuilt by setNarrow.
	 */
	public void setEditable(boolean editable) {
		for (Control ctrl : group.getChildren()) {
			if (ctrl instanceof SHintText) {
				((SHintText) ctrl).setEditable(editable);
			} else if (ctrl instanceof Combo) {
				((Combo) ctrl).setEnabled(editable);
			} else if (ctrl instanceof Button) {
				((Button) ctrl).setEnabled(editable);
			}
		}
	}

	/**
	 * These getters return the live controls of the current group. After setNarrow, references
	 * taken earlier point to disposed widgets.
	 */
	public SHintText getCompanyT() {
		return companyT;
	}

	public SHintText getFirstNameT() {
		return firstNameT;
	}

	public SHintText getLastNameT() {
		return lastNameT;
	}

	public SHintText getAddress1T() {
		return address1T;
	}

	public SHintText getAddress2T() {
		return address2T;
	}

	public SHintText getCityT() {
		return cityT;
	}

	public SHintText getStateT() {
		return stateT;
	}

	public SHintText getZipT() {
		return zipT;
	}

	public SHintText getPhoneT() {
		return phoneT;
	}

	public Combo getCountryT() {
		return countryT;
	}

	public SHintText getEmailT() {
		return emailT;
	}

	public Button getAddressIsResidentialButton() {
		return addressIsResidentialButton;
	}
}
