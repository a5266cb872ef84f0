package com.selsavio.importing;

import com.selsavio.autoimport.AutoImportConfiguration;
import com.selsavio.autoimport.AutoImportConfigurationDialog;
import com.selsavio.base.MainFrame;
import com.selsavio.data.LegacyParserOrderImporter;
import com.selsavio.data.OrderImporter;
import com.selsavio.data.OrderTableColumn;
import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.orderbrowser.ImportOrdersBrowser;
import com.selsavio.orders.Collection2FileExporter;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.Parser;
import com.selsavio.plugins.Plugin;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.Option;
import com.selsavio.util.OptionList;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Most import/export plugins should extend ImportExportModule.
 * <p/>
 * Most importer plugins should override hasImporterFunctionality(),
 * hasImporterComboLine(), getParser(), and getImportProgressTitleBarString().
 * <p/>
 * All exporter plugins should override hasExporter() and
 * getExporter(File, OrderCollection).
 */
public abstract class ImportExportModule extends Plugin {
    @SuppressWarnings("unused")
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * Null until setImportExportProgramInterface is called.
     */
    protected ImportExportProgramInterface programInterface = null;

    /**
     * Sets the Program Interface to allow this Import/Export Module to connect
     * to the functionality of the program.
     */
    public void setImportExportProgramInterface(ImportExportProgramInterface mpi) {
        programInterface = mpi;
    }

    public ImportExportProgramInterface getImportExportProgramInterface() {
        return programInterface;
    }

    /**
     * Returns whether the Import Plug-in has complete importer functionality
     */
    public boolean hasImporterFunctionality() {
        return false;
    }

    /**
     * Returns whether the Import Plug-in provides a combo line for choosing the
     * type of import to use
     */
    public boolean hasImporterComboLine() {
        return false;
    }

    /**
     * Returns the combo line for choosing the type of import for the Import
     * Plug-in
     * 
     * @see #hasImporterComboLine()
     */
    public String getParserComboLine() {
        // Callers should check hasImporterComboLine() first; this default always throws.
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide a parser combo line.");
    }

    /**
     * Returns the Parser associated with the Import Plug-in
     * 
     * @see #hasImporterFunctionality()
     */
    public Parser getParser() {
        // Callers should check hasImporterFunctionality() first; this default always throws.
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide a parser.");
    }

    /**
     * Returns the String used in the File Import/Export program progress title
     * bar, which indicates what import is being used. Usual forms are of the
     * style "[name]", "[name] Importer", or "[name] [description] Importer"
     * 
     * @see #hasImporterFunctionality()
     */
    public String getImportProgressTitleBarString() {
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide an importer.");
    }

    /**
     * Returns an array of file filters to use in the File Open or Save To UI
     * dialog. The array should be of the form {{filter1, extension1},
     * {filter2, extension2}}
     * 
     * @see #hasImporterFunctionality()
     */
    public String[][] getManualFileFilter() {
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide an file filter.");
    }

    /**
     * Returns a FileFilter to use in the File Open or Save To UI dialog. The
     * true name and extension of the file should be used, rather than a
     * manufactured name and/or extension.
     * 
     * @see #hasImporterFunctionality()
     */
    public FileFilter getAutoFileFilter() {
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide an file filter.");
    }

    /**
     * Returns whether the Import Plug-in contains an exporter fuctionality
     */
    public boolean hasExporter() {
        return false;
    }

    /**
     * Returns an exporter writing the given OrderCollection to the given file.
     * 
     * @param outFile
     * @param collection
     * @see #hasExporter()
     */
    public Collection2FileExporter getExporter(File outFile,
            OrderCollection collection) {
        throw new UnsupportedOperationException("Plugin "
                + getDebugName() + " does not provide an exporter.");
    }

    public OrderImporter getOrderImporter() {
        // Wraps getParser(), so a module without a parser throws here too.
        return new LegacyParserOrderImporter(this, getParser());
    }
    
    /**
     * E.g. USA ePost, UPS, FedEx, Canada Post
     */
    public String getOrdersName() {
        // Used for task names in GetNewOrdersTask and ImportSelectedOrdersTask, so importing
        // modules need it.
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide a name for it's orders");
    }
    
    /**
     * E.g. USA ePost, UPS, or xls
     */
    public String getOrdersSourceName() {
        throw new UnsupportedOperationException("Plugin " + getDebugName()
                + " does not provide a source name for it's orders");
    }
    
    /**
     * @return namespace name for importing orders from this module
     */
    public String getShadowOrdersNamespace() {
        // Each module gets its own shadow namespace. For example, source "Mock" gives
        // "forimport.Mock". Downloaded orders wait here until ConvertImportedOrdersToNormal moves
        // them.
        return "forimport." + getOrdersSourceName();
    }
    
    public ImportSelectedOrdersTask createImportSelectedOrdersTask(long[] ids) {
        return new ImportSelectedOrdersTask(this, ids);
    }
    
    /**
     * Needed by createGetNewOrdersTask, whose GetNewOrdersTask constructor calls this method.
     */
    public DownloadOrdersTask createDownloadOrdersTask() throws Exception {
        throw new UnsupportedOperationException("Plugin "
                + getDebugName()
                + " doesn't provide an ability to download orders. "
                + "Download orders task should be implemented in this module.");
    }
    
    public GetNewOrdersTask createGetNewOrdersTask(Date since) throws Exception {
        return new GetNewOrdersTask(this, since);
    }

    /**
     * When true, ImportSelectedOrdersTask downloads the selected orders again in full. It then
     * converts the new shadow copies instead of the original IDs.
     */
    protected boolean isFullOrdersDownloadNeeded() {
        return false;
    }

    /**
     * Only called when isFullOrdersDownloadNeeded() returns true.
     */
    public DownloadGivenOrdersTask createDownloadGivenOrdersTask() {
        throw new UnsupportedOperationException("Plugin "
                + getDebugName()
                + " doesn't provide an ability to download given orders. "
                + "Download given orders task should be implemented in this module.");
    }
    
    /**
     * Local midnight of the current day in the default time zone. Only the time fields are
     * cleared; the date is kept.
     */
    public static Date beginningOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Counted back from midnight, so daysBack(3) called on a Friday gives Tuesday 00:00.
     * Calendar.add rolls across month and year boundaries.
     */
    public static Date daysBack(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(beginningOfToday());
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }
    
    public static class DateRange extends Option {
        /**
         * Must stay declared above the constants. Static fields initialize in order, and each
         * constant's constructor adds itself to this list.
         */
        public static OptionList standardRanges = new OptionList();
        /**
         * Start dates are computed once, when the class loads. They do not move forward if the
         * program keeps running past midnight.
         */
        public static final DateRange TODAY = new DateRange(
                    "Today's Orders", "TODAY", beginningOfToday());
        public static final DateRange LAST_3_DAYS = new DateRange(
                    "Last 3 Days", "LAST_3_DAYS", daysBack(3));
        public static final DateRange LAST_7_DAYS = new DateRange(
                    "Last 7 Days", "LAST_7_DAYS", daysBack(7));
        public static final DateRange LAST_30_DAYS = new DateRange(
                    "Last 30 Days", "LAST_30_DAYS", daysBack(30));
        public static final DateRange LAST_90_DAYS = new DateRange(
                    "Last 90 Days", "LAST_90_DAYS", daysBack(90));
        public static final DateRange ONE_YEAR_AGO =  new DateRange(
                    "One Year Ago", "ONE_YEAR_AGO", daysBack(365));
        public static final DateRange TWO_YEARS_AGO = new DateRange(
                    "Two Years Ago", "TWO_YEARS_AGO", daysBack(730));
        
        private final Date startDate;
        
        public DateRange(String description, String code, Date startDate) {
            this(description, code, startDate, true);
        }
        
        public DateRange(String description, String code, Date startDate, boolean standard) {
            super(description, code);
            this.startDate = startDate;
            if (standard) {
                // Any DateRange built with the three-argument constructor is added, including ones
                // created at run time.
                standardRanges.add(this);
            }
        }
        
        public Date getStartDate() {
            return startDate;
        }
    }
    
    /**
     * Not a static class, so it needs a module instance. Its start date is read fresh on every
     * call instead of being stored.
     */
    public class NewOrdersDateRange extends DateRange {
        public NewOrdersDateRange() {
            super("New Since Last Import", "NEW_ORDERS", null, false);
        }
        
        @Override
        public Date getStartDate() {
            // Null when no view import time has been stored for this module.
            return getLastViewImportTime();
        }
    }
    
    public OptionList getViewImportDateRanges() {
        OptionList dateRanges = new OptionList();
        // "New Since Last Import" comes first, then the standard ranges in declaration order.
        dateRanges.add(new NewOrdersDateRange());
        dateRanges.addAll(DateRange.standardRanges);
        return dateRanges;
    }
    
    private static final String LAST_VIEW_IMPORT_TIME = "LAST_VIEW_IMPORT_TIME";
    
    /**
     * For viewing new orders for import it's enough to track last view import time.
     * Namespaces and matching for uniqueness takes care of exactly new when we really
     * import. But during view of orders for import it's good to show only new 
     * ones and we track it with this field.
     * 
     * @return last time user was importing for this module
     */
    public Date getLastViewImportTime() {
        // An unset setting yields null instead of an exception.
        try { return new DBLong(getSetting(LAST_VIEW_IMPORT_TIME), true).asDate(); }
        catch (DBUnsetException e) { return null; }
    }
    
    /**
     * Should be called when we finish visually importing orders from the 
     * module.
     */
    public void setLastViewImportTime(Date lastImportTime) {
        // Stored as a DBLong string, which getLastViewImportTime reads back.
        setSetting(LAST_VIEW_IMPORT_TIME, new DBLong(lastImportTime).toString());
    }
    
    public boolean hasImportOrdersBrowser() {
        return false;
    }
    
    public void openImportOrdersBrowser() {
        new ImportOrdersBrowser(MainFrame.getShell(), this);
    }
    
    public SemiAbstractTableColumn[] getImportOrdersBrowserColumns() {
        return new SemiAbstractTableColumn[] {
                OrderTableColumn.PRIMARY_ID.getColumnValue(),
                OrderTableColumn.ORDER_NUMBER.getColumnValue(),
                OrderTableColumn.IS_ALREADY_IMPORTED.getColumnValue(),
                OrderTableColumn.SHIP_TO.getColumnValue(),
                OrderTableColumn.ORDER_DATE.getColumnValue(),
                OrderTableColumn.CALCULATED_WEIGHT.getColumnValue()
        };
    }

    /**
     * Final; subclasses enable auto-import by overriding getAutoImportConfiguration().
     */
    public final boolean hasAutoImportSupport() {
        return getAutoImportConfiguration() != null;
    }
    
    public AutoImportConfiguration getAutoImportConfiguration() {
        return null;
    }

    public void openAutoImportConfiguration() {
        AutoImportConfigurationDialog d = new AutoImportConfigurationDialog(getAutoImportConfiguration(),
                MainFrame.getShell(), 0);
        d.open();
    }
}
