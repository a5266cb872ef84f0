package com.selsavio.base;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;

/**
 * Rs holds global application state.
 * 
 */
public class Rs {

    // ================== Getter / Singleton Factory Methods

    protected static Rs instance;

    // guards additions to the list of import groups
    ReentrantLock importGroupsLock = new ReentrantLock();
    private ArrayList<long[]> importGroups = new ArrayList<long[]>();

    /**
     * Returns the live list itself. Reads are not guarded by the lock.
     */
    public ArrayList<long[]> getImportGroups() {
        return importGroups;
    }

    /**
     * Returns the index the ids were stored at. The lock keeps the size read and the add together
     * for concurrent callers.
     */
    public int addImportGroup(long[] ids) {
        importGroupsLock.lock();
        int index = getInstance().importGroups.size();
        importGroups.add(ids);
        importGroupsLock.unlock();
        return index;
    }

    /**
     * A subclass that sets instance first, such as MockRs, is returned instead.
     */
    public static Rs getInstance() {
        if (instance == null)
            instance = new Rs();
        return instance;
    }

    protected Rs() {
    }

    // ================== Methods

    /**
     * Returns what the application considers 'now', based on the system clock.
     */
    public DateTime getTimeNow() {
        // Subclasses override this to supply a fixed time.
        return new DateTime();
    }

}
