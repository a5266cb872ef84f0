/*
 * Carries the outcome of a rate request: a list of rates, a state description, error text and
 * optional weight information. Four shared constants stand for states that carry a message but no
 * rates, and isPredefined tells them apart from other results. add joins two results by ship type
 * name.
 */
package com.selsavio.orders;

import java.util.ArrayList;
import java.util.List;

public class RatesInfo {
	public static final RatesInfo RETRIEVING = new RatesInfo("Retrieving rates...", null);
	public static final RatesInfo NOT_YET_REQUESTED = new RatesInfo("Rates not yet requested", null);
	public static final RatesInfo NO_RATES_FOR_SHIP_VIA = new RatesInfo("No rates support for this ship via", null);
	public static final RatesInfo SHIP_VIA_DOESNT_SUPPORT_RATES = new RatesInfo("This ship via doesn't support rates", null);
	
	private static final RatesInfo[] predefined = {
		RETRIEVING,
		NOT_YET_REQUESTED,
		NO_RATES_FOR_SHIP_VIA,
		SHIP_VIA_DOESNT_SUPPORT_RATES
	};
	
	private List<Rate> rates = new ArrayList<Rate>();
	
	private String stateDescription = "";
	private String errors = "";
	
	private WeightRatesInfo weightInfo;
	
	public RatesInfo() {
	}
	
	public RatesInfo(String description, String errors) {
		setDescription(description);
		setErrors(errors);
	}
	
	public RatesInfo(List<Rate> rates) {
		setRates(rates);
	}
	
	public RatesInfo(List<Rate> rates, String errors) {
		setRates(rates);
		setErrors(errors);
	}

	
	public List<Rate> getRates() {
		return rates;
	}
	public void setRates(List<Rate> rates) {
		this.rates = rates;
	}
	
	public String getDescription() {
		return stateDescription;
	}
	public void setDescription(String stateDescription) {
		this.stateDescription=stateDescription;
	}
	
	public boolean isRatesAvailable() {
		return getRates().size()>0;
	}	
	
	public boolean isPredefined() {
		for (RatesInfo predefinedOne: predefined) {
			// RatesInfo does not override equals, so this is an identity check against the four
			// constants.
			if (predefinedOne.equals(this)) {
				return true;
			}
		}
		return false;
	}
	
	public String toString() {
		StringBuffer s = new StringBuffer("");
		// The description is skipped only if a caller set it to null; rates follow one per line.
		if (getDescription()!=null) {
			s.append(getDescription()).append('\n');
		}
		if (isRatesAvailable()) {
			for (Rate rate: getRates()) {
				s.append(rate.toString()).append('\n');
			}
		}
		return s.toString();
	}

	public RatesInfo add(RatesInfo rates2) {
		RatesInfo result = new RatesInfo();
		
		for (Rate rate1: this.getRates()) {
			for (Rate rate2: rates2.getRates()) {
				// Every pair with the same ship type name yields one summed rate, so rates on only
				// one side are dropped and duplicate names multiply, e.g. two X rates here and one
				// there give two results.
				if (rate1.getShipType().getName().equals(rate2.getShipType().getName())) {
					result.getRates().add(rate1.add(rate2));
					int ok = 1;
				}
			}
		}
		
		// The result keeps only the merged rates; description, errors and weight info stay at
		// their defaults.
		return result;
	}
	
	public void setWeightInfo(WeightRatesInfo weightInfo) {
		this.weightInfo = weightInfo;
	}
	public WeightRatesInfo getWeightInfo() {
		return weightInfo;
	}

	public void setErrors(String errors) {
		this.errors = errors;
	}

	public String getErrors() {
		return errors;
	}
	
	public boolean hasErrors() {
		// Treats both null and empty error text as no errors; the predefined states pass null.
		return getErrors()!=null && getErrors().length()>0;
	}
	
}
