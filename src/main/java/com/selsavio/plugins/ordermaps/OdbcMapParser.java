/*
 * Imports orders from an ODBC table described by the order map. Each open builds a new OdbcSource
 * from the map's host, login, password and table, and gives it a WHERE clause derived from the
 * current criteria. startImport and resetImport then pass that source to the shared preparation
 * step. Changing criteria while a source is open triggers resetImport, which closes and re-queries
 * so the new filter applies. A connection failure leaves source null and is reported to the import
 * warnings console.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.data.criteria.OrderIdCriterion;
import com.selsavio.tablestorage.OdbcSource;
import com.selsavio.ui.messageconsole.MessageConsole;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class OdbcMapParser extends OrderMapParser
{
  private static Logger log = Logger.getLogger(OdbcMapParser.class);

  public OdbcMapParser(OrderMap map)
  {
    super(map);
  }

  @Override
  public boolean startImport(boolean automatic)
  {
    if (!super.startImport(automatic))
    {
      return false;
    }

    openConnection();
    if (source == null)
    {
      return false;
    }

    if (!prepareWithSource(source))
    {
      return false;
    }

    return true;
  }

  @Override
  public void setCriteria(Criteria criteria)
  {
    super.setCriteria(criteria);
    if (source != null)
    {
      resetImport();
    }
  }

  /**
   * CAUTION: This closes and re-queries the ODBC source.
   */
  @Override
  public boolean resetImport()
  {
    if (source != null)
    {
      ((OdbcSource) source).close();
    }
    openConnection();
    if (source == null)
    {
      return false;
    }

    if (!prepareWithSource(source))
    {
      // The connection has just reopened successfully, so a preparation failure after the re-query
      // is treated as an internal error rather than a normal false result.
      throw new AssertionError("Reset of ODBC source failed.");
    }

    return super.resetImport();
  }

  private void openConnection()
  {
    source = null;
    try
    {
      source = new OdbcSource(map.getSourceHost(), map.getSourceLogin(), map.getSourcePassword(), map.getSourceTable());
      ((OdbcSource) source).setWhere(getWhere());
    }
    catch (IOException e)
    {
      log.error(e, e);
      MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error", "A connection error occurred: " + e.getMessage());
    }
  }

  private String getWhere()
  {
    OdbcSource os = (OdbcSource) source;
    String where = "";
    if (os == null)
    {
      return where;
    }

    try
    {
      // Only an order-id criterion can narrow the query; any other criteria select the whole
      // table.
      if (criteria == null || !(criteria instanceof OrderIdCriterion))
      {
        return where;
      }

      OrderIdCriterion oic = (OrderIdCriterion) criteria;
      String idColumn;
      String idSql = null;

      // With a primary-id link, the id is matched as a quoted text literal, so an id of A'1
      // becomes 'A''1'. Without one, the numeric-id column is compared against the id formatted as
      // a number.
      idColumn = map.getLink(OrderMap.PRIMARY_ID);
      if (idColumn != null)
      {
        // Quotes inside the id are doubled so the literal cannot be broken out of
        idSql = String.format("'%s'", String.valueOf(oic.id).replace("'", "''"));
      }
      else
      {
        idColumn = map.getLink(OrderMap.NUMERIC_ID);
        try
        {
          idSql = String.format("%d", oic.id);
        }
        catch (NumberFormatException e)
        {
          idSql = null;
        }
      }

      if (idSql != null)
      {
        where = String.format("WHERE %s.%s = %s", os.getQuotedIdentifier(map.getSourceTable()), os
            .getQuotedIdentifier(idColumn), idSql);
      }
      else
      {
        log.warn("Unable to narrow select by " + oic);
        return "";
      }
    }
    catch (SQLException e)
    {
      // If identifier quoting fails, the query falls back to an unfiltered select.
      log.error(e, e);
      where = "";
    }

    return where;
  }

  @Override
  public void dispose()
  {
    if (source != null)
    {
      ((OdbcSource) source).close();
    }
    source = null;
  }
}
