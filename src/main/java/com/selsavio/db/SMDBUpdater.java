package com.selsavio.db;

import com.selsavio.base.Task;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Base class for all updaters that will automatically run when a new
 * DB version is used.
 */
public abstract class SMDBUpdater extends Task {
    protected static Logger log = Logger.getLogger(SMDBUpdater.class);
    private static Logger trace = Logger.getLogger("trace"); 
           
    /**
     * Counts statements that completed across every execute() call on this instance. It is never
     * reset.
     */
    protected int executed = 0;
    
    /**
     * Set by call() instead of throwing. DatabaseUpdateMain checks it after each updater.
     */
    public Exception error = null;
                                       
    /**
     * Major version this updater updates up from
     */
    public abstract int getMajorVersionPreUpdate();
           
    /**
     * Returns the string version of the major version which might
     * be "SMDB1.4" or other string version of the integer version.
     */
    public String getMajorVersionPreUpdateString() {
        // 13 maps to "SMDB1.3", and every other value maps to "SMDB1.4", so 14 and 15 both give
        // "SMDB1.4". The string is compared against the stored dbversion config.
        if(getMajorVersionPreUpdate() == 13) {
            return "SMDB1.3";
        } else {
            return "SMDB1.4";
        }
    }
       
    /**
     * Major version this updater updates up to
     */
    public abstract int getMajorVersionPostUpdate();
       
    /**
     * Returns the string version of the major version which might
     * be "SMDB1.4" or other string version of the integer version.
     */
    public String getMajorVersionPostUpdateString() {
        if(getMajorVersionPostUpdate() == 13) {
            return "SMDB1.3";
        } else {
            return "SMDB1.4";
        }
    }

    /**
     * Minor database version this update will modify from to execute
     */
    public abstract int getMinorVersionPreUpdate();
          
    /**
     * Minor database version this update will modify to upon completion
     */
    public abstract int getMinorVersionPostUpdate();

    /**
     * Returns true when updated was successful, false otherwise
     */
    public abstract boolean update()
            throws UnknownDatabase, SQLException;     
        
    /**
     * Returns true when updater verifies that this update can be made.
     * This method may be useful in subclasses which use this method to
     * allow reusing of one class or other flow control uses
     */
    protected boolean verify() {
        DBString want = null;
        if(getMajorVersionPreUpdate() == 13) {
            want = new DBString("SMDB1.3");
        } else {
            want = new DBString("SMDB1.4");
        }
        // Both the stored major and minor must equal this updater's pre-update values.
        if(!want.equals(DBConfig.getConfig("dbversion"))) {
            return false;
        }
        
        want = new DBString("" + getMinorVersionPreUpdate());
        if(!want.equals(DBConfig.getConfig("dbminor"))) {
            return false;
        }
        
        return true;
    }
       
    /**
     * Executes the statements specified.  If this is called more than
     * once, it's possible for some queries to have executed while
     * others did not.  Just be sure to make updates repeatable.
     */
    protected void execute(String[] queries) throws SQLException {
        // The database is restarted before connecting whenever this runs on Windows.
        if(Native.isWindows()) {
                // Update cannot be started, windows will lock the
                // file with an incompatible lock and error out.
                Database.restart();
        }

        Connection c = null;
        Statement s = null;

        try {
            c = Database.getInstance().getConnection();
            s = c.createStatement();

            if(Native.isWindows()) {
                trace.info("Flushing tables before update.");
                 // Flushes, commits and waits 500 ms before the first statement.
                 s.execute("FLUSH TABLES");
                 c.commit();
                 try { Thread.sleep(500); }
                 catch(InterruptedException e) { }
            }

            for(int i=0; i < queries.length; i++) {

                //  If tables are being updated, windows can lock the
                //  database on flush tables, so flush tables seems to
                //  be needed so that no locks remain.
                 if(i > 0 && Native.isWindows()) {
                     trace.info("Flushing tables before next statement.");
                     s.execute("FLUSH TABLES");
                     try { Thread.sleep(500); }
                     catch(InterruptedException e) { }
                 }

                trace.info(String.format("Executing query '%s'...", queries[i]));
                s.executeUpdate(queries[i]);
                // Incremented only after a statement succeeds. On failure it shows how many
                // statements ran.
                executed++;
            }

            s.close();
            // Committed only after every query succeeds. An exception skips the commit, and
            // finally closes the statement and connection.
            c.commit();
        } finally {
            Database.safeClose(s, c);
        }
    }
    
    @Override
    public Object call() {
        try {
            // update()'s boolean result is not used here. Only an exception sets error.
            update();
        } catch(UnknownDatabase e) {
            log.error(e,e);
            error = e;
        } catch(SQLException e) {
            log.error(e,e);
            error = e;
        } catch(Exception e) {
            log.error(e,e);
            error = e;
        }
        return null;
    }
}
