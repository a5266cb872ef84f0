package com.selsavio.orders;

/**
 * DisplayRatesCalculatorSource groups together the interfaces that a
 * {@link DisplayRatesCalculator} needs to operate: {@link RatesProvider} and
 * {@link InsuranceCostProvider}.
 */

public interface DisplayRatesCalculatorSource extends InsuranceCostProvider, RatesProvider {

}
