package com.selsavio.config;

import org.jmock.Expectations;

/** Utility class for expectations used on loading.
 */
class LoadExpectations extends Expectations {
	final PreferencesTest test;
	LoadExpectations (PreferencesTest testInstance) {
		super();
		test = testInstance;
		// Expects exactly one loadInto call with any Preferences instance.
		oneOf(test.fileSettings).loadInto(with(any(Preferences.class)));
	}
}
