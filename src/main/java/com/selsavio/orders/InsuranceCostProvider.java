/*
 * Declares one source of an effective insurance cost as DBMoney.
 */
package com.selsavio.orders;

import com.selsavio.util.DBMoney;

public interface InsuranceCostProvider {
	public DBMoney getEffectiveInsuranceCost();
}
