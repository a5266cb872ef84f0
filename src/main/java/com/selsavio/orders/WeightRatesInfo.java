/*
 * Describes a box's weight for rate output, in the preferred weight units, and says whether that
 * weight was set by hand or calculated.
 */
package com.selsavio.orders;

import com.selsavio.config.Preferences;
import com.selsavio.util.DBWeight;

public class WeightRatesInfo {

    private DBWeight weight;
    private boolean isOverride;

    public WeightRatesInfo(OrderBox box) {
        weight = box.getEffectiveWeight();
        // This counts as an override only when the box has its own weight set; the effective
        // weight is shown either way.
        isOverride = box.getWeight().isSet();
    }

    @Override
    public String toString() {
        DBWeight.Unit weightUnits = Preferences.getInstance().getWeightUnits();
        return (isOverride ? "override" : "calculated") + " weight of "
                + weight.toStringWithUnitDecimals(weightUnits, "") + " " + weightUnits.getDescription();
    }
}
