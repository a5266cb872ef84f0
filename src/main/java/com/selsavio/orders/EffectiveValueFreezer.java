/*
 * Freezes one property of an object by overwriting it with another property's current value, first
 * recording the original value and setting a "1" flag so the change can be undone. doFreeze checks
 * the condition, backs up, then overwrites. doDefrost acts only while the flag reads "1": it
 * writes back either the saved original or a fixed restore value, then clears the backup and the
 * flag. The nested adapters let one freezer act as an Order.Freezer, either on the order itself or
 * on each of its boxes.
 */
package com.selsavio.orders;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.util.PropertyAccessor;

public class EffectiveValueFreezer {
	private PropertyAccessor valueProperty,
		effectiveValueProperty,
		whereToSaveFlagThatValueIsSaved,
		whereToSaveOriginalValue;
	private Criteria condition;
	private Object restoreValue;
	
	/**
	 * When frozenValueProperty is non-null the original is saved there and restored from it;
	 * otherwise defrost writes restoreValue back. Each public constructor passes null for one of
	 * the two.
	 */
	private EffectiveValueFreezer(PropertyAccessor valueProperty,
							      PropertyAccessor effectiveValueProperty,
							      PropertyAccessor frozenFlagProperty,
								  PropertyAccessor frozenValueProperty,
								  Object restoreValue,
							      Criteria condition) {
		this.valueProperty = valueProperty;
		this.effectiveValueProperty = effectiveValueProperty;
		this.whereToSaveFlagThatValueIsSaved = frozenFlagProperty;
		this.whereToSaveOriginalValue = frozenValueProperty;
		this.restoreValue = restoreValue;
		this.condition = condition;
	}
	
	/**
	 * 
	 * @param valueProperty Property that gets effective value
	 *
	 * @param effectiveValueProperty
	 *                      Effective value is copied from here
	 *
	 * @param frozenFlagProperty
	 * 					    Here we put a flag indicating we've done
	 * 						the copying.
	 *
	 * @param frozenValueProperty
	 * 						Here we store the original value in valueProperty
	 *
	 * @param condition Freezing only happens for objects
	 *                  that match this condition.
	 */
	public EffectiveValueFreezer(PropertyAccessor valueProperty,
							     PropertyAccessor effectiveValueProperty,
							     PropertyAccessor frozenFlagProperty,
								 PropertyAccessor frozenValueProperty,
								 Criteria condition) {
		this(valueProperty, effectiveValueProperty, frozenFlagProperty,
			 frozenValueProperty, null, condition);
	}
	
	/**
	 * Keeps no copy of the original value, so defrost always writes restoreValue back.
	 */
	public EffectiveValueFreezer(PropertyAccessor valueProperty,
								 PropertyAccessor effectiveValueProperty,
								 PropertyAccessor frozenFlagProperty,
								 Object restoreValue,
								 Criteria conditionToFreeze) {
		this(valueProperty, effectiveValueProperty,
			 frozenFlagProperty, null, restoreValue,
			 conditionToFreeze);
	}
	
	
	public void doFreeze(Object owner) {
		// The flag is not checked here, so a second doFreeze replaces the saved original with the
		// value written by the first call.
		if (condition.matches(owner))
			saveEffectiveValue(owner);
	}
	
    private void cleanupBackup(Object object) {
		if (whereToSaveOriginalValue != null)
			whereToSaveOriginalValue.setValue(object, null);
		
		// Nulling the flag makes isFrozen false, so a repeated doDefrost does nothing.
		whereToSaveFlagThatValueIsSaved.setValue(object, null);
	}
	
	private void saveEffectiveValue(Object owner) {
		// Both values are read before anything is written, so the backup holds the untouched
		// original even when the effective value is computed from it, as
		// BusinessObject.getEffectiveName is.
		Object value = valueProperty.getValue(owner);
		Object effectiveValue = effectiveValueProperty.getValue(owner);
		backup(owner, value);
		valueProperty.setValue(owner, effectiveValue);
	}

	private void backup(Object owner, Object value) {
		if (whereToSaveOriginalValue != null)
		    whereToSaveOriginalValue.setValue(owner, value);
		
		// The string "1" must match the literal that isFrozen compares against.
		whereToSaveFlagThatValueIsSaved.setValue(owner, "1");
	}
	
	public void doDefrost(Object owner) {
		if (isFrozen(owner)) {
			// Restore must run before cleanup, because it reads the backup that cleanupBackup
			// nulls.
			restore(owner);
			cleanupBackup(owner);
		}
	}
	
	private boolean isFrozen(Object owner) {
		// Comparing from the literal side means a null or missing flag counts as not frozen.
		return "1".equals(whereToSaveFlagThatValueIsSaved.getValue(owner));
	}
	
	private void restore(Object owner) {
		Object backedUpValue = 
		    (whereToSaveOriginalValue != null) ?
		    whereToSaveOriginalValue.getValue(owner) :
		    	restoreValue;
		
		valueProperty.setValue(owner, backedUpValue);
	}

	public static class OrderFreezer implements Order.Freezer {
		private EffectiveValueFreezer freezer;

		public OrderFreezer(EffectiveValueFreezer freezer) {
			this.freezer = freezer;
		}

		public void doFreeze(Order order) {
			freezer.doFreeze(order);
		}

		public void doDefrost(Order order) {
			freezer.doDefrost(order);
		}
	}
	
	public static class OrderBoxFreezer implements Order.Freezer {
		private EffectiveValueFreezer freezer;
		
		public OrderBoxFreezer(EffectiveValueFreezer freezer) {
			this.freezer = freezer;
		}

		public void doFreeze(Order order) {
			// Each box is tested against the condition on its own, so boxes that do not match keep
			// their values.
			for (OrderBox b : order.getBoxes())
			    freezer.doFreeze(b);
		}

		public void doDefrost(Order order) {
			for (OrderBox b : order.getBoxes())
			    freezer.doDefrost(b);
		}
	}
	
	public Order.Freezer forOrder() {
		return new OrderFreezer(this);
	}
	
	public Order.Freezer forOrderBoxes() {
		return new OrderBoxFreezer(this);
	}
}
