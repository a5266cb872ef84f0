/*
 * jMock expectations for an export map: mapped column names are requested exactly once and
 * answered with the given list, while the line ending may be read any number of times and is
 * always UNIX.
 */
package com.selsavio.tablestorage;

import java.util.ArrayList;

import org.jmock.Expectations;

class CustomMapHeaderExpectations extends Expectations {

	final ExportCsvMap map;
	final ArrayList headerNames;

	final CustomMapCSVExporterTest test;

	CustomMapHeaderExpectations(CustomMapCSVExporterTest test, final ExportCsvMap map, final ArrayList headerNames) {
		this.test = test;
		this.map = map;
		this.headerNames = headerNames;

		oneOf(map).getMappedColumnNames();
		will(returnValue(headerNames));

		allowing(map).getLineEnding();
		will(returnValue(ExportCsvMap.LineEnding.UNIX));
	}
}
