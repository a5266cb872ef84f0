package com.selsavio.ui.orders;

import com.selsavio.config.Preferences;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;
import com.selsavio.util.inspector.InspectorRowProvider;

import java.math.BigInteger;
import java.util.Currency;
import java.util.Locale;

/**
 * Converts UI values (strings, combo indexes and Booleans) into the row's value type before
 * storing them.
 */
public class InspectorRowEditing {

	/**
	 * Sets the value to the source in the most qualified type possible (I.e.
	 * DBString over String)
	 */
	public static void setValueForSource(InspectorRowProvider source, Object value) {
		String[] choices = source.getDropDownChoices();
		// An Integer is an index into the choices, clamped to the last one: 5 with 3 choices sets
		// choices[2].
		if(choices != null && choices.length > 0 && source.isReadOnlyDropDown() && value instanceof Integer) {
			int choice = (Integer) value;

			// set the actual value from the choice
			source.setValue(choices[Math.min(choice, choices.length - 1)]);
		}
		else if(source.getValueClass() == BigInteger.class) {
			// From here on, any non-null value must be a String. A blank string clears a
			// BigInteger row to null. Unparsable text leaves the row unchanged, and the caller's
			// refresh then shows the old value again.
			if(value == null || ((String) value).trim().equals("")) {
				source.setValue(null);
			}
			else {
				try {
					BigInteger ival = new BigInteger((String) value);
					source.setValue(ival);
				}
				catch(NumberFormatException ne) {
					// bogus data, nothing happens
				}
			}
		}
		else if(source.getValueClass() == DBWeight.class) {
			// A lone "." counts as blank, so a half-typed number clears the weight.
			if(value == null || ((String) value).trim().equals("") || ((String) value).trim().equals(".")) {
				source.setValue(null);
			}
			else {
				try {
					// The number is read in the preferred weight units.
					DBWeight ival = new DBWeight((String) value, Preferences.getInstance().getWeightUnits());
					source.setValue(ival);
				}
				catch(NumberFormatException ne) {
					// bogus data, nothing happens
				}
			}
		}
		else if(source.getValueClass() == DBDecimal.class) {
			if(value == null || ((String) value).trim().equals("") || ((String) value).trim().equals(".")) {
				// A blank decimal becomes an empty DBDecimal, not null.
				source.setValue(new DBDecimal());
			}
			else {
				try {
					DBDecimal ival = new DBDecimal((String) value);
					source.setValue(ival);
				}
				catch(NumberFormatException ne) {
					// bogus data, nothing happens
				}
			}
		}
		else if(source.getValueClass() == DBString.class) 
		{
			if(value == null || "".equals(((String) value).trim())) {
				source.setValue(new DBString());
			}
			else {
				DBString ival = new DBString((String) value);
				source.setValue(ival);
			}
		}
		else if(source.getValueClass() == Boolean.class) {
			// this is represented as a button
			if(value == null || value == Boolean.FALSE) {
				source.setValue(Boolean.FALSE);
			}
			else {
				source.setValue(Boolean.TRUE);
			}
		}
		else if(source.getValueClass() == DBMoney.class) {
			// this is represented as a text field

			if(value == null || "".equals(((String) value).trim()) || ".".equals(((String) value).trim())) {
				source.setValue(new DBMoney());
			}
			else 
			{
				// get the currency of the country on the machine
				String currencyCodeOfLocalMachine = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
				
				// Money typed without a currency gets the currency of the default locale's
				// country.
				DBMoney moneyValue = DBMoney.fromStringWithCompatibilityForce((String) value,currencyCodeOfLocalMachine);
				source.setValue(moneyValue);
			}
		}
		else {
			// write all source values as they come
			source.setValue(value);
		}
	}

}
