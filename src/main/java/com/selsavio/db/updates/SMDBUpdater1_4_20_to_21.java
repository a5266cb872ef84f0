/*
 * Moves the database from minor version 20 to 21 by rewriting one shipvia value in orders and
 * setting dbminor to 21.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_20_to_21 extends SMDBUpdater1_4_X
{
    @Override
    public int getMinorVersionPreUpdate()
    {
        return 20;
    }

    @Override
    public int getMinorVersionPostUpdate()
    {
        return getMinorVersionPreUpdate() +1;
    }

    @Override
    public boolean update() throws UnknownDatabase, SQLException
    {
        if(!verify())
        {
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." +
                    getMinorVersionPreUpdate());
        }

        // Only rows whose shipvia matches the first literal exactly are changed. If there are
        // none, the UPDATE affects zero rows, which is not an SQL error.
        String [] sql = new String[] {
            "UPDATE orders SET shipvia='Endicia' WHERE shipvia='USPS';",
            "UPDATE config SET value=\"21\" WHERE name=\"dbminor\";"
        };

        execute(sql);

        return true;
    }

    @Override
    public long getTotalWork()
    {
        return 2;
    }

    @Override
    public long getWorkDone()
    {
        return executed;
    }

    @Override
    public String getWorkTask()
    {
        return "Updating Endicia ship via...";
    }
}
