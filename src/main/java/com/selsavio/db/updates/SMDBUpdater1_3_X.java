/*
 * Fixes both the pre- and post-update major at 13 and reports progress as the executed statement
 * count; subclasses supply the minor versions and their statements.
 */
package com.selsavio.db.updates;

import com.selsavio.db.SMDBUpdater;

/**
 * All 1.3 updaters stay on major version 13 and only step the minor version by one.
 */
public abstract class SMDBUpdater1_3_X extends SMDBUpdater
{
    public int getMajorVersionPreUpdate()
    {
        return 13;
    }

    public int getMajorVersionPostUpdate()
    {
        return 13;
    }

    /**
     * Progress is measured against getTotalWork, which each subclass sets to its statement count.
     */
    public long getWorkDone()
    {
        return executed;
    }
}
