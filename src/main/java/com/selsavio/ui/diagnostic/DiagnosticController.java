/*
 * Runs the diagnostics window as one shared controller instance that builds its DiagnosticShell on
 * demand and tears it down again. When the view is built, the table viewer is wired to the numeric
 * statistics from StatisticsManager, and each button and the log-level combo is hooked to a
 * private handler named by string. While the window is visible, refresh redraws the table and
 * re-arms itself on a 500 ms display timer. The handlers export log and settings files into a zip,
 * switch the "trace" logger between INFO and DEBUG, hide the window, or shut the application down
 * to run a database repair and then exit.
 */
package com.selsavio.ui.diagnostic;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.controllers.ShellController;
import com.selsavio.db.DatabaseRepairThread;
import com.selsavio.statistics.NumericStatistic;
import com.selsavio.statistics.StatisticsManager;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * The controller class for the DiagnosticShell.
 */
public class DiagnosticController extends ShellController {
  /**
   * Logger for this controller's own errors, kept apart from the "trace" logger whose level the
   * combo switches at runtime.
   */
  private static Logger log = Logger.getLogger(DiagnosticController.class);
  private static Logger trace = Logger.getLogger("trace");
  /**
   * Created eagerly, so getInstance never returns null and every caller shares this one
   * controller.
   */
  private static final DiagnosticController instance = new DiagnosticController();

  private DiagnosticShell shell = null;

  private DiagnosticController() {
    super("Diagnostics");
  }

  public static synchronized DiagnosticController getInstance() {
    return instance;
  }

  @Override
  public void setVisible(boolean visibility) {
    super.setVisible(visibility);

    // If the window is being shown, schedule a refresh.
    if (visibility == true) {
      // Starts the self-rescheduling timer chain; hiding the window ends it, because refresh
      // returns early when the shell is not visible.
      refresh();
    }
  }

  @Override
  protected void initView() {
    shell = new DiagnosticShell(MainFrame.getShell(), SWT.SHELL_TRIM);
    shell.getInfoViewer().setContentProvider(new ContentProvider());
    shell.getInfoViewer().setLabelProvider(new TableLabelProvider());
    // getElements ignores its argument and always reads StatisticsManager, so any non-null input
    // works here; it only gives the viewer something to load.
    shell.getInfoViewer().setInput(new Integer(1));

    // Hook up the controller functionality.
    Callback.add(shell.getLogLevelsCombo(), SWT.Selection, this, "doTraceLevelChanged");
    Callback.add(shell.getExportLogsAndButton(), SWT.Selection, this, "doExportSupportData");
    Callback.add(shell.getRepairDatabaseButton(), SWT.Selection, this, "doRepairClicked");
    Callback.add(shell.getDismissButton(), SWT.Selection, this, "doDismissClicked");

    setView(shell);
  }

  @Override
  public void setDefaultViewBounds() {
    shell.setSize(543, 364);
    SUtility.centerShellRelative(shell, MainFrame.getShell());
  }

  @Override
  protected void destroyView() {
    // The shell field is cleared after dispose, so a refresh timer still pending finds null and
    // stops instead of touching a disposed widget.
    shell.dispose();
    shell = null;
    setView(null);
  }

  class ContentProvider implements IStructuredContentProvider {
    @Override
    public void dispose() {}

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public Object[] getElements(Object inputElement) {
      return StatisticsManager.getInstance().getNumericStatistics();
    }
  }

  /**
   * Column indexes follow the column order built in DiagnosticShell, so adding or moving a column
   * there means updating this switch too.
   */
  class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
    public String getColumnText(Object element, int columnIndex) {
      NumericStatistic stat = (NumericStatistic) element;

      switch (columnIndex) {
        case 0: // Property name
          return stat.getName();
        case 1: // Current
          // Cumulative statistics have no meaningful latest or max value, so they fill only the
          // Total column; non-cumulative ones fill Current and Max and leave Total blank.
          return stat.isCumulative() ? "" : String.format("%d %s", stat.getLatest(), stat.getUnit());
        case 2: // 1 Minute Average
          // Windows of 60 and 300 match the 1- and 5-minute column headings; an average of 3.456
          // with unit "ms" shows as "3.46 ms".
          return String.format("%.2f %s", stat.getAverage(60), stat.getUnit());
        case 3: // 5 Minute Average
          return String.format("%.2f %s", stat.getAverage(300), stat.getUnit());
        case 4: // Max
          return stat.isCumulative() ? "" : String.format("%d %s", stat.getMaximum(), stat.getUnit());
        case 5: // Total
          return stat.isCumulative() ? String.format("%d %s", stat.getTotal(), stat.getUnit()) : "";
      }

      return "";
    }

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
  }

  /**
   * Refresh the data table, and then schedule this method to be invoked 500 ms later.
   */
  private void refresh() {
    // Ends the timer chain: once the window is closed, disposed or hidden, no new timer is
    // scheduled.
    if (shell == null || shell.isDisposed() || shell.isVisible() == false) {
      return;
    }

    shell.getInfoViewer().refresh();
    shell.getDisplay().timerExec(500, new Callback(this, "refresh"));
  }

  private void doDismissClicked() {
    setVisible(false);
  }

  private void doTraceLevelChanged(Event source) {
    Combo traceCombo = (Combo) source.widget;

    // Item 0 is "INFO" in the shell's combo; any other index, including -1 when nothing is
    // selected, gives DEBUG.
    Level level = (traceCombo.getSelectionIndex() == 0) ? Level.INFO : Level.DEBUG;
    // Logged before the level changes, at INFO, so the message is recorded whichever level is
    // being chosen.
    trace.info("Setting trace level to " + level + ".");
    trace.setLevel(level);
  }

  private void doExportSupportData() {
    // Show the save file dialog.
    SFileDialog fc = new SFileDialog(MainFrame.getShell(), SWT.SAVE);
    fc.setText("Export ReadyShipper Support Data");
    fc.setFilterNames(new String[] {"ReadyShipper Support Archives (.log.zip)", "All Files (*.*)"});
    fc.setFilterExtensions(new String[] {"*.log.zip", "*.*"});

    // Continue only if a save location is given.
    String filename = fc.open();
    if (filename == null || filename.length() <= 0) {
      return;
    }

    // Append the extension, if required.
    if (filename.endsWith(".log.zip") == false) {
      // For example, "support" becomes "support.log.zip", while "support.log.zip" is left
      // unchanged.
      filename = filename + ".log.zip";
    }

    // Create a ZIP file containing all the logs and write it to disk.
    ZipOutputStream out;
    try {
      out = new ZipOutputStream(new FileOutputStream(filename));
      String[] logFiles = new String[] {"sm.log", "sm.log.1", "error.log", "output.log", "import.log", "trace.log", "trace.log.1"};
      for (String logName : logFiles) {
        try {
          // A log that cannot be read throws before putNextEntry, so no empty entry is added and
          // the remaining files are still exported.
          byte[] log = SUtility.readFileFromDisk(Application.getLogPath() + File.separator + logName);
          out.putNextEntry(new ZipEntry(logName));
          out.write(log);
          out.closeEntry();
        } catch (IOException ex) {
          // Log file couldn't be read. Skip it.
        }
      }
      
      // Add the settings file too.
      String[] settingFiles = new String[] {"settings.json"};
      for (String fileName : settingFiles) {
        try {
          // Settings come from the library folder, not the log folder.
          byte[] settings = SUtility.readFileFromDisk(Application.getLibraryFolder() + File.separator + fileName);
          out.putNextEntry(new ZipEntry(fileName));
          out.write(settings);
          out.closeEntry();
        } catch (IOException ex) { }        
      }
      
      out.close();
    } catch (FileNotFoundException e) {
      log.error(e, e);
      // Only a failure to create or write the archive itself reaches the user; a missing single
      // file is skipped silently above.
      MainFrame.displayErrorDialog("Support export failed (" + e + ").", false);
    } catch (IOException e) {
      log.error(e, e);
      MainFrame.displayErrorDialog("Support export failed (" + e + ").", false);
    }
  }

  private void doRepairClicked() {
    if (SStandardDialog.displayConfirmDialog("This action will attempt to repair any errors caused by unexpected program termination. " +
        "It is highly recommended that the database is backedup first; under certain circumstances data loss may occur when " +
        "attempting to repair a database, for example due to filesystem errors. \n\nReadyShipper will need to restart.\n\nDo you want to continue?") == SWT.NO) {
      return;
    }

    // Let the application shut down, and then perform the repair.
    Application.almostQuit(new DoneMethod() {
      public void done() {
        DatabaseRepairThread rt = new DatabaseRepairThread();
        SProgressDialog sd = new SProgressDialog("ReadyShipper Repair Progress", rt);

        sd.execute(new DoneMethod() {
          public void done() {
            SStandardDialog.displayMessageDialog("Operation finished. Please restart ReadyShipper.", true);
            // The process ends here whatever the repair did, because the user must restart the
            // application.
            System.exit(0);
          }
        });
      }
    });
  }
}
