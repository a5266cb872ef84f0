package com.selsavio.db;

import com.selsavio.base.Task;
import com.selsavio.util.ClassLocator;
import com.selsavio.util.DBString;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayHandler;
import org.apache.log4j.Logger;

/**
 * Finds the path of required database updates.
 */
public class DatabaseUpdatePathFinder extends Task {
    private final Logger trace = Logger.getLogger("trace");

    /**
     * Filled by call(). It holds only the chain of updaters found so far if no complete route
     * exists.
     */
    protected ArrayList<SMDBUpdater> path = null;
    protected boolean hasExistingData = true;

    private SMDBUpdater[] getAvailableUpdaters() {
        ArrayList<SMDBUpdater> r = new ArrayList<SMDBUpdater>();
        try {
            // Every concrete SMDBUpdater in the updates package is instantiated through its
            // no-argument constructor.
            for(Class<?> clz : ClassLocator.getClassesForPackage("com.selsavio.db.updates")) {
                if(SMDBUpdater.class.isAssignableFrom(clz) &&
                   !Modifier.isAbstract(clz.getModifiers())) {
                    r.add((SMDBUpdater)clz.newInstance());
                }
            }

        } catch(Exception e) {
            // Any lookup or instantiation failure becomes an AssertionError, because updates
            // cannot run without the updater list.
            AssertionError ae = new AssertionError(
                "Unable to find database updates.");
            ae.initCause(e);
            throw ae;
        }
       
        // Sorts by pre-update major, then pre-update minor. For example, updaters starting at
        // (13,5) and (14,0) sort with (14,0) last. call() treats the last updater's post-update
        // version as the target.
        Collections.sort(r, new Comparator<SMDBUpdater>() {
            public int compare(SMDBUpdater o1, SMDBUpdater o2) {
                if(o1.getMajorVersionPreUpdate() > o2.getMajorVersionPreUpdate())
                    return 1;
                else if(o2.getMajorVersionPreUpdate() > o1.getMajorVersionPreUpdate())
                    return -1;

                return new Integer(o1.getMinorVersionPreUpdate()).compareTo(o2.getMinorVersionPreUpdate());
            }
        });

        return r.toArray(new SMDBUpdater[0]);
    }

    protected static boolean hasExistingData() throws SQLException {
        QueryRunner qr = new QueryRunner();
        Connection c = Database.getInstance().getConnection();

        try {
            // Either a row in orders or a row in prodid_data counts as existing data.
            Object[] r = (Object[]) qr.query(c, "SELECT trueid FROM orders LIMIT 1", new ArrayHandler());
            if(r != null && r.length > 0)
                return true;

            r = (Object[]) qr.query(c, "SELECT id FROM prodid_data LIMIT 1", new ArrayHandler());
            if(r != null && r.length > 0)
                return true;

            return false;
        } finally {
            // The connection is closed whether a query returns or throws.
            Database.safeClose(c);
        }
    }

    @Override
    public Object call() throws Exception {
        // Reset on every run, so an earlier path never carries over.
        path = new ArrayList<SMDBUpdater>();
        DBString major = DBConfig.getConfig("dbversion");
        DBString minor = DBConfig.getConfig("dbminor");

        SMDBUpdater[] updaters = getAvailableUpdaters();
        if(trace.isDebugEnabled()) {
            for(SMDBUpdater updater : updaters) {
                trace.debug(updater.getClass().getCanonicalName());
            }
        }

        // If updaters is null then no updaters exist.  This is
        // unexpected, but can be ignored.
        if(updaters == null) {
            path = null;
            return null;
        }
        
        // Get what we expect as being latest in the list
        SMDBUpdater latest = updaters[updaters.length-1];

        // If what we have is the last then no update required
        DBString wantMajor = new DBString(latest.getMajorVersionPostUpdateString());
        DBString wantMinor = new DBString(latest.getMinorVersionPostUpdate() + "");
        if(major.equals(wantMajor) && minor.equals(wantMinor)) {
            // path is left as an empty list, which DatabaseUpdateMain treats as nothing to do.
            return new SMDBUpdater[0];
        }

        // On the very first run, the minor value won't be set.  If this is
        // the case, set it to 0 to start us out.
        if(!minor.isSet()) {
            // Both the local value and the stored config start at "0", so the walk below can match
            // an updater with pre-update minor 0.
            minor = new DBString("0");
            DBConfig.setConfig("dbminor", new DBString("0"));
        }

        // Check whether the database already holds data, we need this
        // info if someone just freshly downloaded a ReadyShipper in
        // order to track updates correctly.
        hasExistingData = hasExistingData();

        // Find which updates we'll need in order to get to the final
        // version.
        boolean found = false;
        // Each pass finds the updater whose pre-update version equals the current version, then
        // moves to its post-update version. For example, SMDB1.4/2 moves through 2→3 and 3→4 until
        // it reaches the target.
        while(!(major.equals(wantMajor) && minor.equals(wantMinor))) {
            found = false;
            for(int i=0; i < updaters.length; i++) {
                SMDBUpdater t = updaters[i];
                DBString nmajor = new DBString(t.getMajorVersionPreUpdateString());
                DBString nminor = new DBString(t.getMinorVersionPreUpdate() + "");

                // If we find the next update, add it to the path list
                if(major.equals(nmajor) && minor.equals(nminor)) {
                    path.add(t);
                    major = new DBString(t.getMajorVersionPostUpdateString());
                    minor = new DBString(t.getMinorVersionPostUpdate() + "");
                    trace.info("Added path element " + t.getClass().toString());
                    found = true;
                    // The first match in sorted order wins if two updaters share a pre-update
                    // version.
                    break;
                }
            }

            // If we couldn't find the next step, then we're totally hosed.
            if(found == false) {
                // There is no updater for the current version. path keeps the partial chain, and
                // the return value is the same null as on success.
                return null;
            }
        }

        return null;
    }
}
