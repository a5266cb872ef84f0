package com.selsavio.insurance;

import com.selsavio.orders.OrderBox;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

/**
 * This base interface is to be implemented on insurances providers
 * that will provide new types of insurance.
 */
public interface InsuranceTypeProvider {
	/**
	 * The returned name is the key that InsuranceTypeProviders.findByName compares with equals, so
	 * it should be unique among registered providers.
	 */
	public String getInsuranceType();
	
	public boolean isInsuranceAppliedTo(OrderBox box);
	
	public void requestOrderInsurance(long orderPk);
	
	public DBMoney getInsuredValue(OrderBox box);
	
	public boolean verifyAndMakeWarnings(OrderBox box);
	
	public DBString getInsuranceValueIndicator(OrderBox box);
	
	public DBMoney getInsuranceCost(OrderBox box);
}
