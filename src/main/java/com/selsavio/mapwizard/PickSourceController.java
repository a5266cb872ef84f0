/*
 * Runs the wizard page where the user picks a data source, either a CSV file on the first tab or
 * an ODBC table on the second, and collects that source's column headers. CSV files are parsed by
 * a CSVParser polled from a worker thread that posts progress back to the SWT thread. ODBC table
 * lists are fetched on a worker thread, while column lists are fetched on the UI thread. The
 * headers list, table name and connection fields are shared by the event handlers and the worker
 * threads. prepare loads the wizard's mapping model into the view, next and previous write it
 * back, and every change ends in pageChanged, which updates the status labels and notifies the
 * wizard.
 */
package com.selsavio.mapwizard;

import com.selsavio.base.SwtThread;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.tablestorage.OdbcSource;
import com.selsavio.util.Debug;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtWizardPage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PickSourceController extends SwtWizardPage {

    private static Logger log = Logger.getLogger(PickSourceController.class);
    private static Logger trace = Logger.getLogger("trace");

    /**
     * Created lazily by getView; prepare returns early while it is null, and the handlers assume
     * it exists.
     */
    PickSourceComposite view;

    // Models for the different types of selectable sources.
    private CSVParser csvSource;

    // Threads for the slow things.
    private Thread parseThread;

    // The only output data the user needs.
    private ArrayList<String> headers;

    // ODBC data.
    private ArrayList<String> tables;
    /**
     * Selected ODBC table; null means none is chosen, which makes isODBC false and blocks Next on
     * the ODBC tab.
     */
    private String tableName;
    /**
     * Connection settings copied from the view by refreshOdbcTables, so the worker thread and
     * later header lookups use the values that were current when Connect was pressed.
     */
    private String login;
    private String password;
    private String dsn;

    public PickSourceController(final MappingWizard wizard) {
        super(wizard);
    }

    @Override
    public Composite getView(final Composite parent) {
        // Builds the widgets only on the first call, so repeated calls return the same composite
        // and do not register the callbacks twice.
        if (view == null) {
            initializeView(parent);
        }
        return view;
    }

    private void initializeView(final Composite parent) {
        view = new PickSourceComposite(parent, SWT.NONE);
        // Handlers are named by string here, so renaming one of the private methods below requires
        // changing the matching string.
        Callback.add(view.browseButton, SWT.Selection, this, "handleBrowseClicked");
        Callback.add(view.tabFolderSource, SWT.Selection, this, "pageChanged");

        Callback.add(view.odbcCombo, SWT.Selection, this, "handleOdbcComboUpdate");
        Callback.add(view.odbcRefreshButton, SWT.Selection, this, "refreshOdbcSources");
        Callback.add(view.odbcConnectButton, SWT.Selection, this, "refreshOdbcTables");
        Callback.add(view.odbcTableRefreshButton, SWT.Selection, this, "refreshOdbcTables");
        // The source combo has two selection handlers: the one above resets the table combo, and
        // this one recomputes the table name and headers.
        Callback.add(view.odbcCombo, SWT.Selection, this, "handleOdbcTableComboUpdate");
        Callback.add(view.odbcTableCombo, SWT.Selection, this, "handleOdbcTableComboUpdate");

        // Fills the source list at once, so the ODBC tab is populated before the first prepare.
        refreshOdbcSources();
    }

    @Override
    protected void prepare() {
        // prepare can run before getView has built the widgets; nothing is loaded then.
        if (view == null) {
            return;
        }
        // Refreshing the sources also clears the table combo through handleOdbcComboUpdate, so the
        // saved table has to be added back below.
        refreshOdbcSources();

        RSMap mappingModel = ((MappingWizard)wizard).getMappingModel();
        // An absent or empty header array leaves headers null, so Next stays disabled until a file
        // or table is chosen again.
        if (mappingModel.getHeaders() == null || mappingModel.getHeaders().length == 0) {
            headers = null;
        } else {
            headers = new ArrayList<String>();
            for (String header : mappingModel.getHeaders()) {
                headers.add(header);
            }
        }

        // Tab index 0 is the CSV tab and 1 is the ODBC tab, matching isCSV and isODBC.
        if (mappingModel.isCSV()) {
            view.tabFolderSource.setSelection(0);
        } else {
            view.tabFolderSource.setSelection(1);
            SGuiUtil.select(view.odbcCombo, mappingModel.getSourceHost());
            // Connect and table refresh are enabled only when the restored source name is
            // non-empty.
            boolean go = (view.odbcCombo.getText().length() > 0);
            view.odbcConnectButton.setEnabled(go);
            view.odbcTableRefreshButton.setEnabled(go);
            view.loginText.setText(mappingModel.getSourceLogin());
            view.passwordText.setText(mappingModel.getSourcePassword());
            String savedTable = mappingModel.getSourceTable();
            if (savedTable != null && savedTable.length() > 0) {
                // The saved table becomes the only item without connecting, so the combo can show
                // it; tableName is set so that isODBC holds.
                view.odbcTableCombo.add(savedTable);
                tableName = savedTable;
            }
            SGuiUtil.select(view.odbcTableCombo, savedTable);
        }
        pageChanged();
    }

    @Override
    protected void next() {
        RSMap mappingModel = ((MappingWizard)wizard).getMappingModel();

        // An empty array rather than null is stored when no headers were found.
        String[] stringHeaders = new String[0];
        if (headers != null) {
            stringHeaders = headers.toArray(new String[0]);
        }
        mappingModel.setHeaders(stringHeaders);
        // Calls previous so that the source type, host, login, password and table are saved on
        // both forward and backward moves.
        previous();
    }

    @Override
    protected void previous() {
        RSMap mappingModel = ((MappingWizard)wizard).getMappingModel();
        // Any selection other than the ODBC tab, including -1 for none, is recorded as CSV.
        mappingModel.setCSV(view.tabFolderSource.getSelectionIndex() != 1);
        mappingModel.setSourceHost(view.odbcCombo.getText());
        mappingModel.setSourceLogin(view.loginText.getText());
        mappingModel.setSourcePassword(view.passwordText.getText());
        mappingModel.setSourceTable(view.odbcTableCombo.getText());
    }

    @Override
    protected boolean isNextAllowed() {
        // Needs at least one header and, on the ODBC tab, a chosen table; e.g. the CSV tab with 3
        // headers allows Next, but the ODBC tab with headers and a null tableName does not.
        return (headers != null && headers.size() > 0 && (isCSV() || isODBC()));
    }

    private boolean isCSV() {
        return (view.tabFolderSource.getSelectionIndex() == 0);
    }

    private boolean isODBC() {
        return (view.tabFolderSource.getSelectionIndex() == 1 &&
            tableName != null);
    }

    @Override
    public String getTitle() {
        return "Pick Source";
    }

    private void handleOdbcTableComboUpdate() {
        // Empty combo text leaves tableName null and the current headers unchanged.
        tableName = null;
        if (view.odbcTableCombo.getText().length() > 0) {
            tableName = view.odbcTableCombo.getText();
        }
        if (tableName != null) {
            // Connects synchronously on the UI thread using the connection fields stored by the
            // last refreshOdbcTables; a failure returns null, which clears headers.
            headers = getOdbcHeaderList(dsn, login, password, tableName);
        }
        pageChanged();
    }

    private void handleOdbcComboUpdate() {
        // A new source invalidates the table list, so the combo is emptied and disabled until
        // Connect fetches the tables again.
        view.odbcTableCombo.removeAll();
        view.odbcTableCombo.setEnabled(false);
        boolean go = (view.odbcCombo.getText().length() > 0);
        view.odbcConnectButton.setEnabled(go);
        view.odbcTableRefreshButton.setEnabled(go);
        handleOdbcTableComboUpdate();
    }

    private void refreshOdbcTables() {
        view.odbcTableCombo.setEnabled(false);

        // Store these as class members for use by the worker thread.
        dsn = view.odbcCombo.getText();
        // A blank or whitespace-only source name stops here and clears dsn.
        if (dsn.trim().equals("")) {
            SStandardDialog.displayErrorDialog("No ODBC DSN selected.", false);
            dsn = null;
            return;
        }

        login = view.loginText.getText();
        password = view.passwordText.getText();

        // Retrieve the tables list in a separate thread.
        view.connectProgressBar.setVisible(true);
        // The worker resets tables to null before fetching, so updateOdbcTables can tell a failed
        // fetch from a successful one.
        new Thread() {
            @Override
            public void run() {
                tables = null;
                getTableList(dsn, login, password);
                // Widget updates must happen on the SWT thread, so the result is handed back
                // through asyncExec.
                SwtThread.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        updateOdbcTables();
                    }
                });
            }
        }.start();
    }

    private void updateOdbcTables() {
        // The progress bar is hidden in every case; after a failed fetch the table combo stays
        // disabled.
        view.connectProgressBar.setVisible(false);
        if (tables != null) {
            view.odbcTableCombo.setItems(tables.toArray(new String[0]));
            view.odbcTableCombo.setEnabled(true);
        }
    }

    private void getTableList(final String DSN, final String login, final String password) {
        try {
            // Loads the JDBC-ODBC bridge driver class so that DriverManager can resolve jdbc:odbc
            // URLs.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (ClassNotFoundException e) {
            log.error(e, e);
            SStandardDialog.displayErrorDialog("Unable to load ODBC driver.", false);
            return;
        }

        try {
            Properties prop = new Properties();
            // Only a non-empty login or password is passed, so a blank field means connecting
            // without that property.
            if (login.length() > 0) {
                prop.put("user", login);
            }
            if (password.length() > 0) {
                prop.put("password", password);
            }
            // The DSN is appended to the URL prefix; e.g. a DSN of Orders gives jdbc:odbc:Orders.
            Connection odbcConnection = DriverManager.getConnection("jdbc:odbc:" + DSN, prop);
            DatabaseMetaData meta = odbcConnection.getMetaData();

            // A null catalog, schema and name pattern ask for every table and view the source
            // reports.
            ResultSet res = meta.getTables(null, null, null, new String[] { "TABLE","VIEW" });
            tables = new ArrayList<String>();
            while (res.next()) {
                tables.add(res.getString("TABLE_NAME"));
            }
            res.close();
            odbcConnection.close();
        } catch (SQLException e) {
            log.error(e, e);
            SStandardDialog.displayErrorDialog("Unable to connect to the specified ODBC source.", false);
            return;
        }
    }

    /**
     * Uses the same driver and connection steps as getTableList but returns the column names of
     * one table, or null when the driver or the connection fails.
     */
    private ArrayList<String> getOdbcHeaderList(final String DSN, final String login, final String password, final String table) {
        try {
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (ClassNotFoundException e) {
            log.error(e, e);
            SStandardDialog.displayErrorDialog("Unable to load ODBC driver.", false);
            return null;
        }

        try {
            Properties prop = new Properties();
            if (login.length() > 0) {
                prop.put("user", login);
            }
            if (password.length() > 0) {
                prop.put("password", password);
            }
            Connection odbcConnection = DriverManager.getConnection("jdbc:odbc:" + DSN, prop);
            ArrayList<String> r = OdbcSource.listColumns(odbcConnection, table);
            odbcConnection.close();
            return r;
        } catch (SQLException e) {
            log.error(e, e);
            SStandardDialog.displayErrorDialog("Unable to connect to the specified ODBC source.", false);
            return null;
        }
    }

    private void refreshOdbcSources() {
        // Each refresh replaces the items with the system DSN list and then resets the table
        // selection through handleOdbcComboUpdate.
        ArrayList<String> sources = Native.getSystemOdbcDsnList();
        view.odbcCombo.setItems(sources.toArray(new String[0]));
        handleOdbcComboUpdate();
    }

    private void handleBrowseClicked() {
        SFileDialog fd = new SFileDialog(getClass().getCanonicalName() + ".csvBrowse", view.getShell(), SWT.OPEN);
        fd.setText("Select a CSV File");
        // The filter names and extensions arrays pair by index, so CSV Files maps to *.csv.
        String [] filterNames = new String [] {"CSV Files", "All Files (*.*)"};
        String [] filterExtensions = new String [] {"*.csv", "*.*"};
        fd.setFilterNames (filterNames);
        fd.setFilterExtensions (filterExtensions);
        String filename = fd.open();
        if ((filename != null) && (filename.length() > 0)) {
            // Headers are cleared and the page is refreshed before parsing, so Next is disabled
            // while the file is examined.
            headers = null;
            pageChanged();
            view.csvStatusMessageLabel.setText("Examining file...");
            view.analysisProgressBar.setEnabled(true);
            view.analysisProgressBar.setSelection(0);
            view.selectedFileLabel.setText(filename);
            parseCSV();
        }
    }

    protected void parseCSV() {
        // A parser still running for an earlier file is cancelled and waited for before the field
        // is replaced.
        if (csvSource != null && csvSource.isAlive()) {
            csvSource.cancelAndWait();
        }
        // The file path is read back from the label set in handleBrowseClicked.
        csvSource = new CSVParser(view.selectedFileLabel.getText());
        parseThread = new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setName(getClass().getSimpleName());
                csvSource.start();
                // Polls the parser every 100 ms and posts its percentage to the progress bar; an
                // interrupt is ignored and polling continues.
                while (!csvSource.getFinished()) {
                    SwtThread.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            view.analysisProgressBar.setSelection(csvSource.getPercentDone());
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Ignore.
                    }
                }
                // Once the parser reports finished, the bar is set to 100 and parseFinished runs
                // on the SWT thread.
                SwtThread.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        view.analysisProgressBar.setSelection(100);
                        parseFinished();
                    }
                });
            }
        };
        parseThread.start();
    }

    private void parseFinished() {
        // On a parse error headers stay null, as handleBrowseClicked left them, so the page
        // remains not ready.
        if (csvSource.exception != null) {
            log.error(csvSource.exception, csvSource.exception);
            SStandardDialog.displayErrorDialog("There was an error parsing the CSV file.\n(" +
                    csvSource.exception.getMessage() + ")", false);
            pageChanged();
            return;
        }

        List<String> rawHeaders = csvSource.getHeaders();
        trace.info("Found headers: " + Debug.dump(rawHeaders));
        headers = new ArrayList<String>();
        // Blank or null header cells are dropped; e.g. Name, an empty cell, null and Zip yield
        // Name and Zip.
        for (int i = 0;i < rawHeaders.size();i++) {
            // Some protection against malformed files.
            if (rawHeaders.get(i) == null || rawHeaders.get(i).trim().equals("")) {
                continue;
            }
            headers.add(rawHeaders.get(i));
        }
        pageChanged();
    }

    private void pageChanged() {
        // Both labels start at Not ready, and only the label of the active tab can change to
        // Ready.
        view.csvStatusMessageLabel.setText("Not ready.");
        view.odbcStatusMessageLabel.setText("Not ready.");
        if (headers != null && isCSV()) {
            // Zero usable columns are still reported as not ready, matching isNextAllowed.
            if (headers.size() == 0) {
                view.csvStatusMessageLabel.setText("Not ready. Found " + headers.size() + " columns.");
            } else {
                view.csvStatusMessageLabel.setText("Ready. Found " + headers.size() + " columns.");
            }
        } else if (headers != null && isODBC()) {
            if (headers.size() == 0) {
                view.odbcStatusMessageLabel.setText("Not ready. Found " + headers.size() + " columns.");
            } else {
                view.odbcStatusMessageLabel.setText("Ready. Found " + headers.size() + " columns.");
            }
        }
        // Relaying out the parents lets the labels resize to fit their new text.
        view.csvStatusMessageLabel.getParent().layout();
        view.odbcStatusMessageLabel.getParent().layout();
        // Notifies the wizard so it can react to the changed state of this page.
        wizard.pageChanged(this);
    }
}
