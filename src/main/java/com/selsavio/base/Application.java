/*
 * Starts the desktop program, shuts it down, and holds shared paths, formats and services as
 * statics. main sets up logging and the trust store, then shows a splash window. It starts
 * database, Jython, scale, printer and window-manager setup on background tasks. Meanwhile the
 * main thread checks the license, finishes the database task, updates the schema, loads plugins,
 * builds the main frame and runs queued startup events. A static stage field tracks progress;
 * doQuit sets SHUTDOWN and tears down plugins, preferences, the database and temporary files on a
 * progress dialog's thread. The library folder is read once from an XML properties file, with a
 * folder under the documents folder as fallback.
 */
package com.selsavio.base;

import com.selsavio.autoimport.AutoImportConfiguration;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.DBUpdater;
import com.selsavio.db.Database;
import com.selsavio.db.LegacyMysqlOnVistaException;
import com.selsavio.db.backup.DatabaseBackuper;
import com.selsavio.db.relocationwizard.RelocationModel;
import com.selsavio.events.EventManager;
import com.selsavio.events.ProgramLoadedEvent;
import com.selsavio.events.ProgramPreshutdownEvent;
import com.selsavio.events.ProgramShutdownEvent;
import com.selsavio.insurance.InsuranceTypeProviders;
import com.selsavio.junit.MiscSuite;
import com.selsavio.junit.ModuleSelsaVioSuite;
import com.selsavio.junit.OrderCollectionSuite;
import com.selsavio.jyinterface.Jyb;
import com.selsavio.model.ContainerPeer;
import com.selsavio.model.StatisticsPeer;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.scripting.RecipeManager;
import com.selsavio.printing.JasperReportsTemplateHandler;
import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.LicenseCheck;
import com.selsavio.shipping.ISOCountry;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.SplashWindow;
import com.selsavio.ui.plugins.PluginsController;
import com.selsavio.updater.Updater;
import com.selsavio.util.Base64;
import com.selsavio.util.DBMoney;
import com.selsavio.util.Debug;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.ScaleReadout;
import com.selsavio.util.WSXRates;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;
import com.selsavio.util.gui.SStandardDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.UIManager;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.contrib.LoggingOutputStream;
import org.eclipse.swt.widgets.Display;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Application {

  /**
   * Once main redirects System.err, everything written to it arrives here at ERROR level, along
   * with this class's own error logging.
   */
  private static Logger log = Logger.getLogger(Application.class);
  /**
   * Once main redirects System.out, everything written to it arrives here at INFO level, along
   * with the startup trace lines.
   */
  public static Logger trace = Logger.getLogger("trace");

  /**
   * Working directory with a trailing separator, read once at class load; getPath and
   * initializeSsl build their paths from it.
   */
  private static String BASE_PATH = System.getProperty("user.dir") + File.separator;
  /**
   * Upper bound in milliseconds on how long shutdown waits for the order buffer to stop being
   * dirty, checked in 100 ms steps.
   */
  private static final int SHUTDOWN_TIMEOUT = 2000;

  /**
   * Phases in order: main moves from EARLY_STARTUP to STARTUP once the window manager task is
   * finished, and to SHOWTIME at its very end. doQuit sets SHUTDOWN only after pre-shutdown
   * listeners are done.
   */
  public enum Stage {
    EARLY_STARTUP, STARTUP, SHOWTIME, SHUTDOWN
  }
  private static Stage stage = Stage.EARLY_STARTUP;
  
  /**
   * Set by a -dev argument in any position, in checkArgs.
   */
  public static boolean developer = false;

  /**
   * Cached value from the library location file; it stays null until read or set, and a failed
   * read leaves it null.
   */
  private static String libraryFolderPreference; 
  /**
   * Resolved library folder, computed once by getLibraryFolder and then kept for the rest of the
   * run.
   */
  private static String libraryFolder;
  public static DBMoney.CurrencyRatesService currencyRatesService;
  private static DatabaseBackuper onStartupDatabaseBackuper;

  /**
   * Lazily creates one backuper on the first call; later calls return the same instance.
   */
  public static DatabaseBackuper getOnStartupDatabaseBackuper() {
    if(null == onStartupDatabaseBackuper) {
      onStartupDatabaseBackuper = new DatabaseBackuper();
    }
    return(onStartupDatabaseBackuper);
  }

  public static List<AutoImportConfiguration> autoImportConfigurations = new ArrayList<AutoImportConfiguration>();
  private static final String libraryLocationPropertyFile = "library_location.xml";
  private static final String libraryFolderPropertyName = "libraryFolder";

  /**
   * Background tasks are started early, and the main thread calls finish on each one before the
   * step that relies on it. For example, dbInit and initJython are finished before DBUpdater runs.
   */
  public static void main(String[] args) {
    long startedAt = System.currentTimeMillis();
    Display.setAppName("ReadyShipper"); // this makes the application name display properly in the cocoa menus on OS X.
    // The log folder is published as a system property before log4j reads log.properties, so the
    // properties file can refer to it by variable substitution.
    System.setProperty("log_path", getLogPath());

    PropertyConfigurator.configure("log.properties");

    // Redirection comes after log4j is configured, so the target loggers already have their
    // appenders; autoflush passes each println on at once.
    System.setOut(new PrintStream(new LoggingOutputStream(trace, Level.INFO), true));
    System.setErr(new PrintStream(new LoggingOutputStream(log, Level.ERROR), true));

    trace.info(getLogPath());
    
    trace.info(getVersionString());

    trace.info("Numeric Version: " + getNumericVersion());

    trace.info("Arguments: " + Debug.dump(args));
    trace.info("java.version: " + System.getProperty("java.version"));
    ClassLoader sysClassLoader = ClassLoader.getSystemClassLoader();
    // The class path is read from its property: since Java 9 the system class loader is no
    // URLClassLoader.
    String[] urls = System.getProperty("java.class.path").split(File.pathSeparator);
    for(int i=0; i< urls.length; i++)
    {
      trace.info(urls[i]);
    }
    // Handler packages are set before any URL with a custom scheme is built, because the JDK looks
    // up a protocol's handler from this property when that protocol is first used.
    initializeCustomProtocols();
    initializeSsl();
    
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch(Exception e) {
      // this should never happen.
    }

    SwtThread.getInstance(); // start the swt thread early

    // Installed after the SWT thread exists; from here on, uncaught exceptions in threads without
    // their own handler go to ExceptionMonitor.
    Thread.setDefaultUncaughtExceptionHandler( new com.selsavio.base.ExceptionMonitor() );

    // show the splash screen
    SplashWindow.showTrueSplash(10);
    SplashWindow.setTaskDescription("Initializing application...");
    
    // Verify Java version.  1.5.0_16 or greater is required.
    String version = System.getProperty("java.version");
    // Trace: "1.5.0_15" matches in the first three parts and is lower in the update, so the dialog
    // opens; "1.6.0_3" passes at the minor part.
    if(!isJavaVersion(version, 1, 5, 0, 16)) {
      SStandardDialog dialog = new SStandardDialog("Java Update Required",
        "ReadyShipper requires Java version 1.5.0 update 16 or greater. " +
        "Check that you have the latest updates. Continue anyhow?",
        SStandardDialog.Icon.WARNING, SStandardDialog.Options.YES_NO,
        true);

      int opt = 0;
      dialog.open();
      opt = dialog.getReturnValue();
      // A dialog return value of 128 ends the program through errorOut; any other value lets
      // startup continue.
      if(opt == 128) errorOut();
    }
    
    // Jython starts on its own task here and is finished only just before DBUpdater runs.
    BackgroundTask initJython = new BackgroundTask("Initialize Jython") {
      public Object call() throws Exception {
        Jyb.getInstance();
        SplashWindow.progress();
        return null;
      }
    };
    initJython.start();

    // Arguments are handled before preferences load; the test switches exit the process from
    // inside checkArgs.
    checkArgs(args);

    // Auto download upgrades if necessary.
    Updater.getInstance().checkForAndPerformUpdates();
    
    // Load all our preferences
    Preferences.getInstance();
    Preferences.getInstance().loadAndDeleteLegacy();
    Preferences.getInstance().setAutoSave(true);
    
    BackgroundTask dbInit = new BackgroundTask("Initialize Database") {
      public Object call() {
        // if we're shutting down, abort when we get here.
        if(inShutDownState()) return null;

        if(Native.isWindowsVistaOrAbove()) {
          RelocationModel relocationModel = new RelocationModel();
          relocationModel.runWizardIfRelocationNeeded();
        };
        
        // Checked again because the relocation wizard just above can wait on the user, and a quit
        // may have begun meanwhile.
        if(inShutDownState()) return null;
        
        try {
          // A connection is opened and closed at once only to prove the database is reachable.
          // Either failure shows a dialog, shuts the database down and exits with status 1.
          Connection c = Database.getInstance().getConnection();
          c.close();
        } catch(LegacyMysqlOnVistaException ex) {
          log.error(ex, ex);
          String message = ex.getMessage();
          // The exception text is word-wrapped to 60 characters per line for the dialog.
          MainFrame.displayErrorDialog(SUtility.wordWrap(message, 60), true);
          Database.shutdown();
          System.exit(1);
        } catch (SQLException e) {
          log.error(e, e);          
          String message = "There was a problem with establishing the database connection. "; 
          message += "Verify your available harddrive space. Check that your antivirus software does not interfere with ReadyShipper.";
          if(Native.isWindowsVistaOrAbove()) message += " Try running ReadyShipper as administrator.";
          MainFrame.displayErrorDialog(SUtility.wordWrap(message, 60), true);
          Database.shutdown();
          System.exit(1);
        }
        return null;
      }
    };
    dbInit.start();

    // Kick off scale init thread.
    BackgroundTask scaleInit = new BackgroundTask("Init Scale") {
      public Object call() {
        ScaleReadout.warmup();
        return null;
      }
    };
    // main never calls finish on the scale or printer tasks, so startup does not wait for them.
    scaleInit.start();

    // Kick off detect printer thread
    BackgroundTask detectPrinter = new BackgroundTask("Detect Printer") {
      public Object call() throws Exception {
        try {
          // A null anywhere along the print setup chain lands in the catch and is logged as no
          // default printer.
          trace.info("Default Printer: " + Preferences.getInstance().getPrintSetup().getService().getName());
        } catch(NullPointerException npe) {
          trace.info("No default printer detected.");
        }
        SplashWindow.progress();
        return null;
      }
    };
    detectPrinter.start();

    // setup the Window Manager before we show our first window.
    BackgroundTask windowManagerStartup = new BackgroundTask("Initializing Window Manager") {
      public Object call() throws Exception {
        // The message console's browser starts WebKit helper processes, which keep every file
        // open at that moment: the database server's program must be written and started first.
        dbInit.finish();
        SwtThread.syncExec(new Runnable() {
          public void run() {
            // Ensure the window manager gets initialized before we get to show our first
            // window in Main();
            WindowManager.getInstance();
          }
        });
        return null;
      }
    };
    windowManagerStartup.start();
    
    SplashWindow.setTaskDescription("Communicating with SelsaVio...");
    // The app name is set only after licenseCheck, because it reads the edition from KeyHandler.
    licenseCheck();
    Display.setAppName("ReadyShipper " + KeyHandler.getInstance().readyShipper.getEdition());

    SplashWindow.progress();
    SplashWindow.setTaskDescription("Initializing database...");
    // dbInit is also finished inside the window manager task; the schema update below needs both
    // the database and Jython tasks finished.
    dbInit.finish();
    SplashWindow.progress();
    SplashWindow.setTaskDescription("Updating database...");
    initJython.finish();
    DBUpdater.getInstance().update();

    SplashWindow.progress();

    // Check that Database is sane, if not it bombs out.
    BackgroundTask simpleDataVerificationCheck = new BackgroundTask("Verify Database Integrity") {
      public Object call() throws Exception {
        // Do various integrity checks here.
        try {
          // Any exception aborts the updater, shows the message and ends the process through
          // errorOut.
          DatabaseOrderCollection.simpleDataVerification();
        } catch(Exception e) {
          log.error(e, e);
          Updater.getInstance().abort();
          MainFrame.displayErrorDialog("Database verification failed.\n(" + e.getMessage() + ")", true);
          Application.errorOut();
        }
        SplashWindow.progress();
        return null;
      }
    };
    simpleDataVerificationCheck.start();

    // Queued rather than run now; StartupMonitor.runEvents runs it after the splash window is
    // hidden.
    StartupMonitor.addStartupEvent(new Runnable() {
                           public void run() {
                             try {
                               Updater.getInstance().checkForAndPerformUpdates();
                             } catch(Exception e) {
                               log.error(e, e);
                             }
                           }
                         });
    // Stage becomes STARTUP only after the window manager task is finished.
    windowManagerStartup.finish();
    
    stage = Application.Stage.STARTUP;

    HeaderMessages.getInstance();
    InsuranceTypeProviders.getInstance();
    
    PluginManager pm = PluginManager.getInstance(); 
    
    SplashWindow.setTaskDescription("Loading plugins...");
    // Only an IllegalStateException from plugin loading is caught, and it ends the program; other
    // exceptions propagate out of main.
    try {
      pm.loadPlugins();      
    } catch(IllegalStateException e) {
      log.error(e, e);
      errorOut();
    }
    
    // All rejected modules are listed in one dialog; a confirm result of 64 uninstalls every one
    // of them.
    if(pm.getRejectedModules().size() > 0) {
      String r = "The following modules are installed but not available with your current license:\n\n";
      for(MetaPlugin mp: pm.getRejectedModules()) {
        r += mp.getMetaName() + "\n";
      }
      r += "\bPlease contact SelsaVio support for licensing options.\n\nWould you like to uninstall these modules?";
      if(SStandardDialog.displayConfirmDialog(r) == 64) {
        // The loop always takes element 0, so it ends only if uninstallWithoutLoad removes that
        // module from getRejectedModules.
        while(pm.getRejectedModules().size() > 0) {
          PluginManager.uninstallWithoutLoad(pm.getRejectedModules().get(0));
        }
      }
    }
    
    pm.initializePlugins();

    // ensure a default service is set
    SplashWindow.progress();
    String shipVia = Preferences.getInstance().getValue(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA).toString();
    // With no default carrier stored, either of the two named shipping modules becomes the default
    // only when the other is absent. With both or neither installed, nothing is written.
    if(shipVia == null || shipVia.isEmpty()) {
      if(PluginManager.getPluginById("UPS OnLine Shipping Module V1") == null) {
        if(PluginManager.getPluginById("FedEx API Shipping Module V1") != null) {
          Preferences.put(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA, "FedEx");
        }
      }
      if(PluginManager.getPluginById("FedEx API Shipping Module V1") == null) {
        if(PluginManager.getPluginById("UPS OnLine Shipping Module V1") != null) {
          Preferences.put(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA, "UPS OnLine");
        }
      }
    }
    
    // Recipe loading failures are only logged and do not stop startup.
    new BackgroundTask("Load Recipes") {
      public Object call() throws Exception {
        try {
          RecipeManager.getInstance().loadRecipes();
        } catch(Exception e) {
          log.error(e, e);
        }
        return null;
      }
    }.start();

    String[] availableForms = JasperReportsTemplateHandler.getInstance().getAvailableForms();
    String formStyle = (String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_STYLE);
    // If the stored form style is not among the available template forms, the first available one
    // replaces it, so availableForms needs at least one entry.
    if(!SUtility.stringMatch(formStyle, availableForms)) {
      Preferences.put(RegistryKey.SETTINGS_FORM_STYLE, availableForms[0]);
    }
    
    // The main frame is built on the SWT thread after plugin initialization and the default
    // carrier and form checks.
    SwtThread.syncExec(new Runnable() {
      public void run() {
        MainFrame.getInstance().initFrame();
      }
    });

    ISOCountry.load();

    // Wait until the updater has finished.
    while(Updater.updaterRunning) try { Thread.sleep(10); } catch(InterruptedException e) { }
    
    // Statistics work runs in the background only after the updater has stopped; its errors are
    // only logged.
    new BackgroundTask("Synchronize Statistics") {
      public Object call() throws Exception {
        try {
          // generate current month's statistics if this is the first launch this month
          StatisticsPeer.getInstance().getOrCreateCurrent();
          // synchronize all old statistics to TrueKey.
          StatisticsPeer.submitToTrueKey();
        } catch(Exception e) {
          log.error(e, e);
        }
        return null;
      }
    }.start();
    
    // The callback names its method as a string, which the compiler does not check, so renaming
    // maybeDisplayDialog on ContainerPeer breaks this silently.
    StartupMonitor.addStartupEvent(new Callback(ContainerPeer.getInstance(), "maybeDisplayDialog"));
    
    SplashWindow.hideTrueSplash();

    SUtility.multiTock(startedAt, "System startup");

    // Runs the queued updater check and container dialog now that the splash window is gone.
    StartupMonitor.runEvents();

    EventManager.sendEvent(new ProgramLoadedEvent(MainFrame.getInstance()));

    ShipHandler.getInstance(); // ensure this is initialized
    
    SwtThread.syncExec(new Runnable() {
        public void run() {
          // Windows are restored and the main shell activated last, after ProgramLoadedEvent has
          // gone out; the stage then becomes SHOWTIME.
          WindowManager.getInstance().restoreWindows();
          MainFrame.getShell().forceActive();
        }
      });

    stage = Application.Stage.SHOWTIME;
  }

  private static void licenseCheck() {
    new LicenseCheck().run();
  }

  /**
   * Splits a version such as "1.5.0_16" into four numbers and compares them with the minimums part
   * by part; the first differing part decides, and full equality passes. Any parse failure returns
   * true, so "17.0.1", whose third part has no underscore, is accepted.
   */
  private static boolean isJavaVersion(String version, int minMajor, int minMinor, int minPatch, int minUpdate) {
    int numerics[] = new int[4];
    try {
      String[] versionParts = version.split("\\.");
      String[] rest = versionParts[2].split("_");
      numerics[0] = Integer.parseInt(versionParts[0]);
      numerics[1] = Integer.parseInt(versionParts[1]);
      numerics[2] = Integer.parseInt(rest[0]);
      numerics[3] = Integer.parseInt(rest[1]);
    } catch(Exception e) {
      // squeltch exceptions so they don't stop the application
      return true;
    }

    int mins[] = {minMajor, minMinor, minPatch, minUpdate};

    for(int m=0; m<4; m++) {
      if(numerics[m] > mins[m]) return true;
      if(numerics[m] < mins[m]) return false;
    }
    return true;
  }
  
  /**
   * Stops the database before exiting with status 1; used by the fatal startup paths in this
   * class.
   */
  public static void errorOut() {
    Database.shutdown();
    System.exit(1);
  }

  /**
   * Runs all teardown on an SProgressThread shown by an SProgressDialog: listeners, plugins,
   * preferences, the main shell, pending orders, the database and temp files, in that order. A
   * null doneMethod disposes the display and exits with status 0. Otherwise doneMethod.done() is
   * called on the SWT thread and the process keeps running.
   */
  static void doQuit(final DoneMethod doneMethod) {
    SProgressThread shutdownThread = new SProgressThread() {
        // Progress counter: one step per deinitialized plugin, plus one after each later shutdown
        // phase.
        int workDone = 0;
        boolean finished = false;
        public void run() {
          SwtThread.syncExec(new Runnable() {
              public void run() {
                MainFrame.getShell().setVisible(false);
              }
            });
          EventManager.sendEvent(new ProgramPreshutdownEvent(null));
          // Waiting for pre-shutdown handlers keeps inShutDownState false while they run; only
          // then does the stage switch and the shutdown event go out.
          EventManager.waitUntilDone(ProgramPreshutdownEvent.class);
          stage = Stage.SHUTDOWN;
          EventManager.sendEvent(new ProgramShutdownEvent(null));
          
          // Plugins are deinitialized only if loading completed, so a quit during early startup
          // skips them.
          if(PluginManager.getInstance().isLoaded()) {
            Iterator<Plugin> pluginIterator = PluginManager.pluginIterator();
            while(pluginIterator.hasNext()) {
              Plugin plugin = pluginIterator.next();
              plugin.deinitialize();
              workDone++;
            }
          }
          workDone++;

          try {
            Preferences.getInstance().save();
          } catch(IOException e1) {
            log.error(e1, e1);
          }
          workDone++;
          
          // main shutdown
          SwtThread.syncExec(new Runnable() {
              public void run() {
                MainFrame.getShell().dispose();
              }
            });
                    
          int totalWait = 0;
          int stepWait = 100;
          // Gives the order buffer up to SHUTDOWN_TIMEOUT to flush; with 100 ms steps that is at
          // most 20 sleeps, after which shutdown goes on even if it is still dirty.
          while(totalWait < SHUTDOWN_TIMEOUT && OrderBuffer.getInstance().isDirty()) {
            try {
              Thread.sleep(stepWait);
            } catch(InterruptedException e) {
              e.printStackTrace();
            }
            totalWait += stepWait;
          }

          try {
            StatisticsPeer.getInstance().closeSession();
          } catch(SQLException e) {
            log.error("Unable to close statistics session", e);
          }

          try {
            // The connection is closed in finally whether or not the deletes succeed; an
            // SQLException is logged and shutdown continues.
            Connection c = Database.getInstance().getConnection();
            try {
              Statement s = c.createStatement();

              // TODO: don't delete the entire table, only delete the pages for certain modules.
              s.executeUpdate("DELETE FROM crystal_pages");
              s.executeUpdate("DELETE FROM crystal_items");

              s.close();
              c.commit();
            } finally {
              Database.safeClose(c);
            }
          } catch(SQLException e) {
            log.error(e);
          }
          
          // Database shutdown comes after the last queries above and before the temp folder is
          // emptied.
          Database.shutdown();
          
          workDone++;
          File tmpFolder = new File(Native.getWriteableDataFolder() + "/tmp");
          if(tmpFolder.exists()) {
            // Only entries directly inside the tmp folder are deleted; a failed delete, such as on
            // a non-empty sub-folder, is ignored.
            for(File tmpFile: tmpFolder.listFiles()) {
              tmpFile.delete();
            }
          }
          workDone++;
          SwtThread.syncExec(new Runnable() {
              public void run() {
                if(doneMethod != null) {
                  doneMethod.done();
                } else {
                  SwtThread.getDisplay().dispose();
                  System.exit(0);
                }
              }
            });
          finished = true;
        }
        public boolean getFinished() {
          return finished;
        }
        public int getTotalWork() {
          // Reports 5 plus the plugin count as the total, or -1 once workDone has reached that
          // sum.
          return workDone >= (5 + (PluginManager.getAllPlugins().size())) ? -1 : 5 + (PluginManager.getAllPlugins().size());
        }
        public int getWorkDone() {
          return workDone;
        }
        public String getWorkTask() {
          return "Shutting down....";
        }
      };
    
    SProgressDialog sd = new SProgressDialog("ReadyShipper Shutdown Progress", shutdownThread);
    sd.execute();
  }
  
  /**
   * Quit right Now
   */
  public static void quitNow() {
    // Passing null makes the shutdown thread dispose the display and exit the process when it is
    // done.
    doQuit(null);
  }
  
  /**
   * Begin the process of quitting.
   */
  public static void almostQuit(DoneMethod doneMethod) {
    // The caller's doneMethod runs on the SWT thread after teardown, and the process does not
    // exit.
    doQuit(doneMethod);
  }

  public static boolean inShutDownState() {
    // True only after doQuit has let pre-shutdown listeners finish; startup tasks check it to stop
    // early.
    return (stage == Stage.SHUTDOWN);
  }

  private static void checkArgs(String[] args) {
    // launch with RSMod document, delayed install.
    if(args.length > 0 && args[0].substring(Math.max(0, args[0].length() - 6)).equalsIgnoreCase(".rsmod")) {
      PluginsController.openModules(args);
    }

    // -ut so we can run unit tests on the command-line.
    if(args.length > 0 && "-ut".equals(args[0])) {
      MiscSuite.doTests();
      OrderCollectionSuite.doTests();
      System.exit(0);
    }

    if(args.length > 0 && "-um".equals(args[0])) {
      ModuleSelsaVioSuite.doTests();
      System.exit(0);
    }

    // The key is verified before the misc suite runs; an IOException skips the tests but still
    // exits with 0.
    if(args.length > 0 && "-umisc".equals(args[0])) {
      try {
        KeyHandler.getInstance().verifyKey();
        MiscSuite.doTests();
      } catch(IOException e) {
        e.printStackTrace();
      }
      System.exit(0);
    }

    for(String arg: args) {
      if("-dev".equals(arg)) {
        developer = true;
      }      
    }
  }

  /**
   * Wraps the current thread's context class loader in a URLClassLoader for one directory, with
   * the old loader as parent, so classes are looked up in the old loader first.
   */
  public static void pushClassPath(String directory) {
    ClassLoader base = Thread.currentThread().getContextClassLoader();
    URLClassLoader loader = null;
    try {
      URL[] urls = new URL[1];
      urls[0] = new URL("file:///" + directory);
      loader = new URLClassLoader(urls, base);

      Thread.currentThread().setContextClassLoader(loader);
      trace.info("Appended " + Debug.dump(urls) + " to context class path.");
    } catch(MalformedURLException murle) {
      throw new IllegalArgumentException("Illegal class path specified.");
    }
  }
  
  /**
   * Undoes one pushClassPath by restoring the parent loader. Calls must pair with pushes on the
   * same thread in last-in, first-out order, or a loader that was never pushed is dropped.
   */
  public static void popClassPath() {
    Thread.currentThread().setContextClassLoader(
                           Thread.currentThread().getContextClassLoader().getParent()
                                              );
  }
  
  public static String getPath() {
    // BASE_PATH is set at class load, so this fallback to the absolute path of "." applies only if
    // the field has been set to null.
    if(BASE_PATH == null) {
      BASE_PATH = new File(".").getAbsolutePath() + File.separator;
    }
    return BASE_PATH;
  }
  
  public static String getLogPath() {
    return Native.getLogFolder();
  }
  
  public static String getLibraryFolder() {
    // Computed once; a later setLibraryFolderPreference does not change this cached value during
    // the run.
    if ( null == libraryFolder ) {
      libraryFolder = findLibraryFolder();
    }
    return libraryFolder;
  }

  /**
   * Any failure reading the location file, including its absence, is logged and the default folder
   * is used instead.
   */
  private static String findLibraryFolder() {
    try {
      return getLibraryFolderPreference();
    } catch (Exception e) {
      trace.info(e.getMessage());
      String defaultLibraryFolder = getDefaultLibraryFolder();
      trace.info("Using default library folder " + defaultLibraryFolder);
      return defaultLibraryFolder; 
    }
  }

  /**
   * Reads the key from an XML properties file in the native preferences folder and caches the
   * value. A missing file or key throws, so findLibraryFolder falls back to the default.
   */
  private static String getLibraryFolderPreference() throws Exception {
    if (null == Application.libraryFolderPreference) {
      String locationPropertiesFile = Native.getPreferencesFolder() + File.separator + libraryLocationPropertyFile;
      File configFile = new File(locationPropertiesFile);
      if ( !configFile.exists() ) {
        throw new Exception("No library location file found");
      }
      Properties locationProperties = new Properties();
      locationProperties.loadFromXML(new ByteArrayInputStream(SUtility.readFileFromDisk(locationPropertiesFile)));
      if ( !locationProperties.containsKey(libraryFolderPropertyName)) {
        throw new Exception("Absent " + libraryFolderPropertyName + " property in " + libraryLocationPropertyFile);
      }
      Application.libraryFolderPreference = locationProperties.getProperty(libraryFolderPropertyName);
    }
    trace.info("Using Library folder " + Application.libraryFolderPreference);
    return Application.libraryFolderPreference;
  }

  /**
   * Updates the cached preference and rewrites the location file with only this key; the
   * libraryFolder value already resolved by getLibraryFolder is left as it was.
   */
  public static void setLibraryFolderPreference(String libraryFolder) {
    Application.libraryFolderPreference = libraryFolder;
    String locationPropertiesFile = Native.getPreferencesFolder() + File.separator + libraryLocationPropertyFile;
    Properties locationProperties = new Properties();
    locationProperties.setProperty(libraryFolderPropertyName, libraryFolder);
    ByteArrayOutputStream bytes =  new ByteArrayOutputStream();
    try {
      locationProperties.storeToXML(bytes, "Location of ReadyShipper's Library folder");
    } catch (IOException e) {
    }
    SUtility.saveFileFromBytes(new File(locationPropertiesFile), bytes.toByteArray());
  }


  public static String getPreferencesFolder() {
    return getLibraryFolder(); //TODO: decouple for other OSes
  }

  private static String getDefaultLibraryFolder() {
    // The default is a folder under the user's documents folder, created along with any missing
    // parents when absent.
    String dir = Native.getDocumentsFolder() + File.separator + "ReadyShipper";
    if(!(new File(dir)).exists()) (new File(dir)).mkdirs();
    return dir;
  }
  
  /**
   * These sub-folder getters each name a directory below the library folder and pass it to
   * SUtility.getOrCreateDirectory.
   */
  public static String getFilesDbFolder() {
    return SUtility.getOrCreateDirectory(getLibraryFolder(), "filesdb");
  }
  public static String getInternationalFormsFolder() {
    return SUtility.getOrCreateDirectory(getLibraryFolder(), "International Forms");
  }
  public static String getCustomFormsFolder() {
    return SUtility.getOrCreateDirectory(getLibraryFolder(), "custom_forms");
  }

  public static Stage getRunStage() {
    return stage;
  }

  /**
   * The zone is fixed to the default at class load, so a later change of the default zone does not
   * affect this formatter.
   */
  public static DateTimeFormatter dateTimeFormatForDisplay = DateTimeFormat.forPattern("MMM dd, yyyy hh:mm:ss a zzz").withZone(DateTimeZone.getDefault());
  
  /**
   * Date format for date editors, in the user's locale.
   */
  public static DateFormat getDateFormatForEditor() {
    // Returns a new short-style DateFormat on each call, so callers can keep or change theirs
    // without affecting others.
    return DateFormat.getDateInstance(DateFormat.SHORT);// users locale
  }

  public static DBMoney.CurrencyRatesService getCurrencyRatesService() {
    // Created on first use unless a service was assigned to the public field beforehand.
    if (null == currencyRatesService) {
      currencyRatesService = new WSXRates();
    }
    return currencyRatesService;
  }

  public static void initializeCustomProtocols() {
    java.lang.System.setProperty("java.protocol.handler.pkgs", "com.selsavio.util.protocols");
  }
  
  public static void initializeSsl() {
    // Prefers config/cacerts under the base path and falls back to runtime/config/cacerts; the
    // fallback is set even if that file does not exist either.
    String caPath = getPath() + "/config/cacerts";
    if(!new File(caPath).exists()) {
      caPath = getPath() + "/runtime/config/cacerts";
    }
    System.setProperty("javax.net.ssl.trustStore", caPath);
    // With no password property, the JDK still loads the trust store's certificates.
    System.clearProperty("javax.net.ssl.trustStorePassword");
  }
  
  public static String getVersionString() {
    return String.format("ReadyShipper %s (%s)",
        com.selsavio.base.Version.buildVersion,
        com.selsavio.base.Version.branchTag + com.selsavio.base.Version.buildNumber); 
  }
  
  /**
   * Returns a number representing the current release of the application.
   * Numeric versions can be compared with simple integer math: the branch tag
   * forms the leading digits and the build number the last four digits.
   */
  public static long getNumericVersion() {
    return getNumericVersion(com.selsavio.base.Version.branchTag, com.selsavio.base.Version.buildNumber);
  }
  
  /**
   * Example: a branch number of 12 and build 345 give 12 × 10000 + 345 = 120345. Builds above 9999
   * are rejected because they would spill into the branch digits.
   */
  public static long getNumericVersion(String branchTag, long buildNumber) {
    if (buildNumber > 9999)
      throw new IllegalArgumentException("Too high builder number. Increase the branch tag.");
    long branchNumber = Base64.base64DecodeLong("B" + branchTag);
    if (branchNumber > 922337203685477L) // MAX_INT64/10000
      throw new IllegalArgumentException("Too large branch tag.");
    return (branchNumber * 10000) + buildNumber;
  }

}
