/*
 * Builds a jMock expectation that the test's mocked FileSettings receives exactly one save call,
 * as PreferencesBase.save makes when autosave is on and settings changed.
 */
package com.selsavio.config;

import java.io.IOException;
import java.util.HashMap;

import org.jmock.Expectations;

/** Utility class for expectations used on saving.
 */
class SaveExpectations extends Expectations {
	final PreferencesTest test;
	/**
	 * Declares IOException because recording the expected call invokes FileSettings.save, which
	 * throws that checked exception.
	 */
	SaveExpectations (PreferencesTest testInstance) throws IOException {
		super();
		test = testInstance;
		// The three matchers stand for the registry, dialog and module maps and accept any
		// contents.
		oneOf(test.fileSettings).save(
			with(any(HashMap.class)), with(any(HashMap.class)), with(any(HashMap.class)));
	}
}
