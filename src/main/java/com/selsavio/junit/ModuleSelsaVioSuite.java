/*
 * Round-trip test of the import/export plugins. A sample order list is parsed with the Yahoo
 * importer and written to truetest.xml by the SelsaVio module's exporter. That file is then parsed
 * back with the SelsaVio parser, and the two parsers are expected to be equal. The export runs
 * after start() while the test polls getFinished, and any exception anywhere fails the test.
 */
package com.selsavio.junit;

import com.selsavio.importing.ImportExportModule;
import com.selsavio.orders.Collection2FileExporter;
import com.selsavio.orders.Parser;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ModuleSelsaVioSuite extends ReadyShipperTestCase {
	public ModuleSelsaVioSuite() {
	}

	public void testExportImport() {
		try {
			PluginManager.getInstance().loadPlugins();

			Plugin plugin = PluginManager
					.getPluginById("Yahoo! Importer Module V1");
			ImportExportModule iemY = (ImportExportModule) plugin;
			// Casting null yields null, so this catches a missing Yahoo importer; a missing
			// SelsaVio module instead throws NullPointerException and fails in the catch.
			assertNotNull(iemY);
			Parser parser = iemY.getParser();
			parser.parseFile("test/OrderList.xml");

			plugin =
				PluginManager.getPluginById("SelsaVio Import/Export Module V1");
			ImportExportModule iem = (ImportExportModule) plugin;

			File testOut = new File("truetest.xml");

			Collection2FileExporter exp = iem.getExporter(testOut, parser);

			exp.start();

			// Prints "!" about every 1000 one-millisecond sleeps as a progress sign; the loop has
			// no timeout.
			int counter = 0;
			while (!exp.getFinished()) {
				if (++counter > 1000) {
					System.out.print("!");
					System.out.flush();
					counter = 0;
				}
				Thread.sleep(1);
			}

			// A write failure is stored by the exporter and only checked once it reports finished.
			if (exp.getWriteException() != null) {
				exp.getWriteException().printStackTrace();
				fail();
			}

			Parser importedParser = iem.getParser();
			importedParser.parseFile("truetest.xml");

			// Called before the assertion, so its output is produced even when the parsers differ.
			parser.dumpDifferences(importedParser);

			assertTrue(parser.equals(importedParser));
		} catch (Exception e) {
			e.printStackTrace();
			fail();
		}
	}

	public static Test suite() {
		return new TestSuite(ModuleSelsaVioSuite.class);
	}

	public static void doTests() {
		TestRunner.run(suite());
	}
}
