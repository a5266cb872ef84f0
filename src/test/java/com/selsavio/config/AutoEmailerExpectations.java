/*
 * jMock expectations for decoding auto-emailer settings: setModuleValue must be called exactly
 * once with the module name, option and value shown.
 */
package com.selsavio.config;

import org.jmock.Expectations;

/**
 * An Expectations object to perform all Preferences-interface-based mock
 * expectations. Also stores these expectations in local member variable for
 * test checks later than setup.
 */
class AutoEmailerExpectations extends Expectations {
	final PreferencesBase preferencesBase;
	final FileSettingsTest outer;

	AutoEmailerExpectations(FileSettingsTest test, PreferencesBase base) {
		this.outer = test;
		this.preferencesBase = base;

		oneOf(preferencesBase).setModuleValue(
				"Auto-Emailer V1", "IS_ENABLED", "True");
	}
}
