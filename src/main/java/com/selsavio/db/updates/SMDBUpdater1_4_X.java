/*
 * Fixes the major version at 14 before and after each step and reports the inherited executed
 * value as work done.
 */
package com.selsavio.db.updates;

import com.selsavio.db.SMDBUpdater;

public abstract class SMDBUpdater1_4_X extends SMDBUpdater
{
    public int getMajorVersionPreUpdate()
    {
        return 14;
    }

    public int getMajorVersionPostUpdate()
    {
        return 14;
    }

    public long getWorkDone()
    {
        return executed;
    }
}
