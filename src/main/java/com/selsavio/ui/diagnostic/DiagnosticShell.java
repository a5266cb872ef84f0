/*
 * Builds the diagnostics window as a plain SWT shell: a header with an icon and explanatory text,
 * a six-column statistics table, a row holding the export and repair buttons and the log-level
 * combo, and a dismiss button. It has no behaviour of its own; DiagnosticController, in the same
 * package, reaches the widgets through the protected getters and attaches all handlers. The main
 * method opens the shell on its own with a standard SWT event loop.
 */
package com.selsavio.ui.diagnostic;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The diagnostics form.
 */
public class DiagnosticShell extends Shell {
  private Button dismissButton;
  private Button repairDatabaseButton;
  private Button exportLogsAndButton;
  private TableViewer infoViewer;
  private Combo logLevelsCombo;
  private Table table;

  /**
   * Launch the application.
   * @param args
   */
  public static void main(String[] args) {
    try {
      Display display = Display.getDefault();
      DiagnosticShell shell = new DiagnosticShell(display.getActiveShell(), SWT.SHELL_TRIM);
      shell.open();
      shell.layout();
      // Standard SWT loop: dispatch pending events and sleep when none are waiting, until the
      // shell is closed.
      while (!shell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create the shell.
   * @param shell
   * @param style
   */
  public DiagnosticShell(Shell shell, int style) {
    super(style);
    // Children are created first and the shell's grid layout is set afterward; SWT applies it when
    // the shell is laid out, so the order still works.
    createContents();
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginWidth = 10;
    gridLayout.marginHeight = 10;
    setLayout(gridLayout);
  }

  /**
   * Create contents of the shell.
   */
  protected void createContents() {
    setText("ReadyShipper Diagnostic Console");
    // Same size as the controller's default bounds.
    setSize(543, 364);
    
    Composite headerComposite = new Composite(this, SWT.NONE);
    headerComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 2;
    headerComposite.setLayout(gridLayout);
    
    Label label = new Label(headerComposite, SWT.WRAP);
    label.setImage(SWTResourceManager.getImage(DiagnosticShell.class, "Burn60.png"));

    Label theDiagnosticConsoleLabel = new Label(headerComposite, SWT.WRAP);
    GridData gd_theDiagnosticConsoleLabel = new GridData(SWT.LEFT, SWT.TOP, true, false);
    theDiagnosticConsoleLabel.setLayoutData(gd_theDiagnosticConsoleLabel);
    theDiagnosticConsoleLabel.setText("The diagnostic console provides insight into the inner workings " +
        "of ReadyShipper, and is sometimes used during support phone calls. If you opened the console by mistake, just close it using the dismiss button below.");

    infoViewer = new TableViewer(this, SWT.BORDER);
    table = infoViewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    // The six columns are created in the order that the controller's label provider uses for
    // indexes 0 to 5.
    TableColumn propertyColumn = new TableColumn(table, SWT.NONE);
    propertyColumn.setWidth(100);
    propertyColumn.setText("Property");

    TableColumn currentColumn = new TableColumn(table, SWT.NONE);
    currentColumn.setWidth(80);
    currentColumn.setText("Current");

    TableColumn oneMinuteColumn = new TableColumn(table, SWT.NONE);
    oneMinuteColumn.setWidth(80);
    oneMinuteColumn.setText("1 Min. Avg.");

    TableColumn fiveMinuteColumn = new TableColumn(table, SWT.NONE);
    fiveMinuteColumn.setWidth(80);
    fiveMinuteColumn.setText("5 Min. Avg.");

    TableColumn maxColumn = new TableColumn(table, SWT.NONE);
    maxColumn.setWidth(80);
    maxColumn.setText("Max.");

    TableColumn totalColumn = new TableColumn(table, SWT.NONE);
    totalColumn.setWidth(80);
    totalColumn.setText("Total");

    Composite composite = new Composite(this, SWT.NONE);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    GridLayout compositeLayout = new GridLayout();
    // Four columns keep both buttons, the label and the combo on a single row.
    compositeLayout.numColumns = 4;
    composite.setLayout(compositeLayout);

    exportLogsAndButton = new Button(composite, SWT.NONE);
    exportLogsAndButton.setText("Export Support Data");

    repairDatabaseButton = new Button(composite, SWT.NONE);
    repairDatabaseButton.setText("Repair Database");

    Label logLevelsLabel = new Label(composite, SWT.NONE);
    logLevelsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
    logLevelsLabel.setText("Log Level:");

    logLevelsCombo = new Combo(composite, SWT.READ_ONLY);
    // Order matters: the controller treats index 0 as INFO and any other index as DEBUG.
    logLevelsCombo.setItems(new String[] {"INFO", "DEBUG"});
    GridData gd_logLevelsCombo = new GridData(SWT.FILL, SWT.CENTER, true, false);
    logLevelsCombo.setLayoutData(gd_logLevelsCombo);

    // Added straight to the shell rather than the button row, so it sits on its own line aligned
    // to the bottom right.
    dismissButton = new Button(this, SWT.NONE);
    GridData gd_dismissButton = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false);
    dismissButton.setLayoutData(gd_dismissButton);
    dismissButton.setText("Dismiss");
  }

  /**
   * SWT's Shell rejects subclasses unless checkSubclass is overridden, so this empty body is what
   * lets the class be created.
   */
  @Override
  protected void checkSubclass() {
  }

  protected TableViewer getInfoViewer() {
    return infoViewer;
  }

  protected Button getExportLogsAndButton() {
    return exportLogsAndButton;
  }

  protected Button getRepairDatabaseButton() {
    return repairDatabaseButton;
  }

  protected Combo getLogLevelsCombo() {
    return logLevelsCombo;
  }

  protected Button getDismissButton() {
    return dismissButton;
  }
}
