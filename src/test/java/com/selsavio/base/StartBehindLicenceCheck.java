package com.selsavio.base;

import java.lang.reflect.Field;

import org.apache.log4j.PropertyConfigurator;

import net.wireload.swtcallback.Callback;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.db.DBUpdater;
import com.selsavio.db.Database;
import com.selsavio.events.EventManager;
import com.selsavio.events.ProgramLoadedEvent;
import com.selsavio.insurance.InsuranceTypeProviders;
import com.selsavio.jyinterface.Jyb;
import com.selsavio.model.ContainerPeer;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.scripting.RecipeManager;
import com.selsavio.printing.JasperReportsTemplateHandler;
import com.selsavio.ui.SplashWindow;
import com.selsavio.updater.Updater;
import com.selsavio.shipping.ISOCountry;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.util.SUtility;

/**
 * The program's own start for tests and tries behind the licence check, which stays in force in
 * the program: the steps Application.main runs before LicenseCheck.run, then those it runs after
 * it, in the same order. Run it from the working folder, on the packaged program: modules load
 * from modules/ and must match the version of this package, so the caller loads Application
 * from the program jar before this class.
 */
public class StartBehindLicenceCheck {

	public static void run() throws Exception {
		System.setProperty("log_path", Application.getLogPath());
		PropertyConfigurator.configure("log.properties");
		SwtThread.getInstance();
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionMonitor());
		SplashWindow.showTrueSplash(10);
		Jyb.getInstance();
		Updater.getInstance().checkForAndPerformUpdates();
		Preferences.getInstance();
		Preferences.getInstance().loadAndDeleteLegacy();
		Preferences.getInstance().setAutoSave(true);
		Database.getInstance().getConnection().close();
		SwtThread.syncExec(new Runnable() {
			public void run() {
				WindowManager.getInstance();
			}
		});

		// LicenseCheck.run stands here in Application.main.

		DBUpdater.getInstance().update();
		StartupMonitor.addStartupEvent(new Runnable() {
			public void run() {
				Updater.getInstance().checkForAndPerformUpdates();
			}
		});
		setStage(Application.Stage.STARTUP);
		HeaderMessages.getInstance();
		InsuranceTypeProviders.getInstance();
		PluginManager pm = PluginManager.getInstance();
		pm.loadPlugins();
		pm.initializePlugins();
		RecipeManager.getInstance().loadRecipes();
		String[] availableForms = JasperReportsTemplateHandler.getInstance().getAvailableForms();
		if (!SUtility.stringMatch((String) Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_STYLE), availableForms)) {
			Preferences.put(RegistryKey.SETTINGS_FORM_STYLE, availableForms[0]);
		}
		SwtThread.syncExec(new Runnable() {
			public void run() {
				MainFrame.getInstance().initFrame();
			}
		});
		ISOCountry.load();
		StartupMonitor.addStartupEvent(new Callback(ContainerPeer.getInstance(), "maybeDisplayDialog"));
		SplashWindow.hideTrueSplash();
		StartupMonitor.runEvents();
		EventManager.sendEvent(new ProgramLoadedEvent(MainFrame.getInstance()));
		ShipHandler.getInstance();
		SwtThread.syncExec(new Runnable() {
			public void run() {
				WindowManager.getInstance().restoreWindows();
				MainFrame.getShell().forceActive();
			}
		});
		setStage(Application.Stage.SHOWTIME);
	}

	/** Application.main sets its stage field as it goes; it has no setter. */
	private static void setStage(Application.Stage stage) throws Exception {
		Field field = Application.class.getDeclaredField("stage");
		field.setAccessible(true);
		field.set(null, stage);
	}
}
