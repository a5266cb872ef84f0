/*
 * Upgrades 14.37 to 14.38 by adding the unique index index_namespace_id on orders(namespace, id)
 * and then recording dbminor 38.
 */
package com.selsavio.db.updates;

import com.selsavio.db.UnknownDatabase;

import java.sql.SQLException;

public class SMDBUpdater1_4_37_to_38 extends SMDBUpdater1_4_X
{
    public int getMinorVersionPreUpdate()
    {
        return 37;
    }

    public int getMinorVersionPostUpdate()
    {
        return 38;
    }

    /**
     * The index cannot be built if two orders share both namespace and id. After the previous step
     * all existing rows have namespace '', so their ids must already be distinct.
     */
    String[] sql =
    {
        "CREATE UNIQUE INDEX index_namespace_id ON orders (namespace, id);",
        "update config set value=\"38\" where name=\"dbminor\";"
    };

    public boolean update()
    throws UnknownDatabase, SQLException
    {
        if (!verify())
            throw new UnknownDatabase("Need " + getMajorVersionPreUpdate() + "." + getMinorVersionPreUpdate());

        execute(sql);
        return true;
    }

    public long getTotalWork()
    {
        return sql.length;
    }

    public String getWorkTask()
    {
        // Same progress text as the 14.36 to 14.37 step.
        return "Enabling order namespaces...";
    }
}
