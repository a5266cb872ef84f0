/*
 * Launcher for trying the import orders browser outside the full program. It checks the database
 * connection, registers two plugin modules in a test plugin manager, then on the UI thread opens
 * an empty main window and the import module's browser. Closing the main window ends the JVM.
 */
package com.selsavio.orderbrowser;

import com.selsavio.base.SwtThread;
import com.selsavio.db.Database;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.amazon.AmazonImportModule;
import com.selsavio.plugins.modules.noneship.NoneShipModule;

import java.sql.Connection;
import java.sql.SQLException;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ImportOrdersBrowserSample {
	public static AmazonImportModule amazonModule;

	public void run() {
		initDatabase();
		initPlugins();
		SwtThread.launchInDebugEnvironment(new Runnable() {

			@Override
			public void run() {
				SwtThread.getDisplay();
				Shell main = new Shell(SWT.SHELL_TRIM);
				main.setText("Main Window");
				amazonModule.openImportOrdersBrowser();
				Runnable exitAction = new Runnable() {

					@Override
					public void run() {
						System.exit(0);
					}
				};
				Callback.add(main, SWT.Close, exitAction, "run");
				main.open();
			}
		});
	}

	public static void main(String[] args) {
		new ImportOrdersBrowserSample().run();
	}

	private static void initPlugins() {
		amazonModule = new AmazonImportModule();
		PluginManager.createTestInstance(new MetaPlugin[] { new MetaPlugin("NoneShipModule", new NoneShipModule()), new MetaPlugin("AmazonModule", amazonModule) });
	}

	private static void initDatabase() {
		Connection c = null;
		try {
			Database mysql = Database.getInstance();
			// Opening and closing one connection checks that the database is reachable; on failure
			// the database is shut down and the sample still goes on to open its windows.
			c = mysql.getConnection();
			c.close();
		} catch (SQLException e) {
			Database.shutdown();
		}
	}
}
