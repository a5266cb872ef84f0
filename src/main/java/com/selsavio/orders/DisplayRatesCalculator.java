package com.selsavio.orders;

import com.selsavio.util.DBMoney;

import java.util.ArrayList;

/**
 * DisplayRatesCalculator takes a {@link RatesInfo} object and modifies the results as needed for
 * viewing a final display to the user.  This is used because the system can be slightly variable
 * in its presentation of data now (specifically, there is conditional insurance that is added to
 * the calculations), so we have a common class to do that.
 */

public class DisplayRatesCalculator {

    /**
     * Return an updated quote with the effective insurance cost added to each rate.
     */

    public RatesInfo getRates(DisplayRatesCalculatorSource o) {
        RatesInfo original = o.getRates();
        // Predefined quotes are returned as the same object, with no insurance added.
        if (original.isPredefined()) {
            return original;
        }
        RatesInfo r = new RatesInfo(original.getDescription(),original.getErrors());
        r.setWeightInfo(original.getWeightInfo());
        ArrayList<Rate> rates = new ArrayList<Rate>();
        for (Rate originalRate : original.getRates()) {
            Rate resultingRate = originalRate.copy();
            // Every rate gets the same insurance cost added to both its added services and its
            // total.
            DBMoney insuranceCost = o.getEffectiveInsuranceCost();
            resultingRate.setAddedServices(resultingRate.getAddedServices().sumOrNonEmpty(insuranceCost));
            resultingRate.setTotal(originalRate.getTotal().sumOrNonEmpty(insuranceCost));
            // A zero discounted total is left at zero, so a rate without a discount does not gain
            // one.
            if (originalRate.getTotalWithDiscount().isNonZero()) {
                resultingRate.setTotalWithDiscount(originalRate.getTotalWithDiscount().sumOrNonEmpty(insuranceCost));
            }
            rates.add(resultingRate);
        }
        r.setRates(rates);
        return r;
    }
}
