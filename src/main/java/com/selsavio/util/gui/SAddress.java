/*
 * A Swing panel that lays out labeled fields for company, name, address, city, state, zip, phone,
 * country and email on a four-column grid bag, and converts between those fields and an
 * OrderAddress. setAddress copies an address into the fields while holding back change events, and
 * getAddress builds a new OrderAddress from the current field contents. Each text field and combo
 * on the panel reports edits to this panel, which relays them to its own SChangeListeners.
 */
package com.selsavio.util.gui;

import com.selsavio.orders.OrderAddress;
import com.selsavio.shipping.ISOCountry;
import com.selsavio.util.DBString;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class shows an Address panel (with editor setup). It will use
 * minimum 220x185 and grow from there.
 */
public class SAddress extends JPanel implements SChangeListener, ActionListener {

	/**
	 * Applied as the minimum size only; the layout may grow the panel beyond it.
	 */
	private static final Dimension size = new Dimension(220, 185);

	private static final boolean DEBUG = false;

	/**
	 * Set by the constructor and setAddress; getAddress ignores it and reads the fields.
	 */
	private OrderAddress target;

	private String title;

	// Widgets
	private STextField companyT;

	private STextField firstNameT;

	private STextField lastNameT;

	private STextField address1T;

	private STextField address2T;

	private STextField cityT;

	private STextField stateT;

	private STextField zipT;

	private SComboBox countryT;

	private STextField phoneT;

	private STextField emailT;

	private ArrayList<SChangeListener> changeListeners;

	/**
	 * True only while setAddress fills the fields, so its setText calls do not reach listeners.
	 */
	private boolean programaticChange = false;

	public SAddress(String nTitle, OrderAddress nTarget, boolean nEdit) {

		// **************************************************************

		target = nTarget;

		title = nTitle;

		// Setup panel settings

		setMinimumSize(SAddress.size);
		this.setBorder(BorderFactory.createTitledBorder(title));

		this.setBackground(null);
		this.setLayout(new GridBagLayout());

		SLabel companyL = new SLabel("Company: ");
		companyT = new STextField("", "Company name");
		SLabel firstNameL = new SLabel("First: ");
		firstNameT = new STextField("", "First name");
		SLabel lastNameL = new SLabel("Last: ");
		lastNameT = new STextField("", "Last name");

		SLabel address1L = new SLabel("Address: ");
		address1T = new STextField("", "Address");
		SLabel address2L = new SLabel("Apt/Suit: ");
		address2T = new STextField();

		SLabel cityL = new SLabel("City: ");
		cityT = new STextField("", "City");
		SLabel stateL = new SLabel("State: ");
		stateT = new STextField("", "State");
		// Narrow preferred widths keep state and zip short while keeping the default field height.
		stateT.setPreferredSize(new Dimension(25,
				STextField.DEFAULT_SIZE.height));

		SLabel zipL = new SLabel("Zip: ");
		zipT = new STextField("", "Zip Code");
		zipT.setPreferredSize(new Dimension(50, STextField.DEFAULT_SIZE.height));

		SLabel countryL = new SLabel("Country: ");
		countryT = new SComboBox(ISOCountry.getKnownCountries());
		countryT.setEditable(true);

		SLabel phoneL = new SLabel("Phone: ");
		phoneT = new STextField("", "Phone Number");

		SLabel emailL = new SLabel("Email: ");
		emailT = new STextField("", "Email address");

		// *********************************************************************

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		// Leaves a 2-pixel gap below and right of every cell.
		c.insets = new Insets(0, 0, 2, 2);

		c.gridx = 0;
		c.gridy = 0;
		this.add(companyL, c);

		// Company spans columns 1 to 3; the width is reset to 1 afterwards.
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 0;
		this.add(companyT, c);
		c.gridwidth = 1;

		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		this.add(firstNameL, c);
		// Only the name fields carry weightx 1.0, which is enough for columns 1 and 3 to take the
		// extra width in every row.
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = 1;
		this.add(firstNameT, c);
		c.weightx = 0;
		c.gridx = 2;
		c.gridy = 1;
		this.add(lastNameL, c);
		c.weightx = 1.0;
		c.gridx = 3;
		c.gridy = 1;
		this.add(lastNameT, c);

		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 2;
		this.add(address1L, c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 2;
		this.add(address1T, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		this.add(address2L, c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 3;
		this.add(address2T, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 4;
		this.add(cityL, c);
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 4;
		this.add(cityT, c);
		c.gridwidth = 1;
		c.gridx = 2;
		c.gridy = 4;
		this.add(stateL, c);
		c.gridx = 3;
		c.gridy = 4;
		this.add(stateT, c);

		c.gridx = 0;
		c.gridy = 5;
		this.add(zipL, c);
		c.gridx = 1;
		c.gridy = 5;
		this.add(zipT, c);
		c.gridx = 2;
		c.gridy = 5;
		this.add(phoneL, c);
		c.gridx = 3;
		c.gridy = 5;
		this.add(phoneT, c);

		c.gridx = 0;
		c.gridy = 6;
		this.add(countryL, c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 6;
		this.add(countryT, c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 7;
		this.add(emailL, c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 7;
		this.add(emailT, c);

		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		// An empty label with weighty 1.0 soaks up spare height and keeps the fields at the top;
		// rows 8 and 9 are empty and take no space.
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 10;
		this.add(new JLabel(), c);

		// Last, set the edit/view mode
		setEnabled(nEdit);

		changeListeners = new ArrayList<SChangeListener>();
		// Listeners are attached by scanning the children added above, so only STextField and
		// SComboBox instances get wired and the labels are skipped.
		for (int i = 0; i < getComponentCount(); i++) {
			Component co = getComponent(i);
			if (co instanceof STextField) {
				STextField st = (STextField) co;
				st.addChangeListener(this);
			} else if (co instanceof SComboBox) {
				SComboBox sb = (SComboBox) co;
				sb.addActionListener(this);
			}
		}

		// With no address, all fields are made read-only, overriding nEdit.
		if(nTarget == null) {
			// Start off with US and disabled!
			countryT.setSelectedItem("United States");
			setEnabled(false);
		}
	}

	@Override
	public void setEnabled(boolean editable) {
		// super is not called, so the panel's own enabled flag is unchanged; text fields become
		// read-only while the combo is disabled.
		Component co[] = getComponents();
		for (int i = 0; i < co.length; i++) {
			if (co[i] instanceof STextField) {
				((STextField) co[i]).setEditable(editable);
			} else if (co[i] instanceof SComboBox) {
				((SComboBox) co[i]).setEnabled(editable);
			}
		}
	}
	
	/**
	 * Setting a shipping address, this can change the widgets too!
	 */
	public void setAddress(OrderAddress nAdd) {
		programaticChange = true;
		target = nAdd;
		// Copy the values over
		companyT.setText(target.getCompany());
		firstNameT.setText(target.getNameFirst());
		lastNameT.setText(target.getNameLast());
		address1T.setText(target.getAddress1());
		address2T.setText(target.getAddressApt());
		cityT.setText(target.getCity());
		stateT.setText(target.getState());
		zipT.setText(target.getZip());
		// The country is chosen by matching the stored text against the combo entries.
		countryT.setSelectedByMatch(target.getCountryString().toString(""));
		phoneT.setText(target.getPhone());
		emailT.setText(target.getEmail());
		programaticChange = false;
	}
	
	/**
	 * Return the current state of this address
	 */
	public OrderAddress getAddress() {
		// Every value, including the string form of the combo's selected item, is wrapped in a new
		// DBString.
		OrderAddress r = new OrderAddress(
			new DBString(companyT.getText(), true),
			new DBString(firstNameT.getText(), true),
			new DBString(lastNameT.getText(), true),
			new DBString(address1T.getText(), true),
			new DBString(address2T.getText(), true),
			new DBString(cityT.getText(), true),
			new DBString(stateT.getText(), true),
			new DBString(zipT.getText(), true),
			new DBString(countryT.getSelectedItem().toString(), true),
			new DBString(phoneT.getText(), true),
			new DBString(emailT.getText(), true)
		);
		return r;
	}
	
	public void addChangeListener(SChangeListener listener) {
		changeListeners.add(listener);
	}
	
	public void fireChangeEvent() {
		// Drops the events caused by setAddress filling the fields.
		if(programaticChange)
			return;
		Iterator i = changeListeners.iterator();
		while (i.hasNext()) {
			((SChangeListener) i.next()).stateChanged(SAddress.this);
		}
	}

	/**
	 * Both field paths end in fireChangeEvent, and listeners receive this panel as the source.
	 */
	public void stateChanged(Object source) {
		fireChangeEvent();
	}

	public void actionPerformed(ActionEvent e) {
		fireChangeEvent();
	}
}
