/*
 * Imports orders from a CSV file. startImport first runs the shared checks, then opens a CSVParser
 * on the inherited filename with the map's encoding, pre-parses it and hands it to the shared
 * preparation step. The parser stays open until resetImport or dispose closes it, and cancel is
 * forwarded to it while it is open.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.tablestorage.CSVParser;
import com.selsavio.ui.messageconsole.MessageConsole;

import org.apache.log4j.Logger;

public class CSVMapParser extends OrderMapParser
{
  private static Logger log = Logger.getLogger(OdbcMapParser.class);

  @SuppressWarnings("unused")
  private static final int DEBUG = 10;

  private CSVParser csp;
  private final String encoding;

  public CSVMapParser(OrderMap map)
  {
    super(map);
    encoding = map.getEncodingValue();
  }

  @Override
  public String[][] getManualFileFilter()
  {
    return new String[][]{{"CSV Files (*.csv)", "All Files (*.*)"}, {"*.csv", "*.*"}};
  }

  @Override
  public boolean startImport(boolean automatic)
  {
    if (!super.startImport(automatic))
    {
      return false;
    }

    csp = new CSVParser(filename, encoding);
    csp.preParse();
    // Pre-parse failures are reported through the parser's exception field rather than thrown, so
    // the field is checked here and the error is shown in the import warnings console.
    if (csp.exception != null)
    {
      Exception e = csp.exception;
      log.error(e, e);
      MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error",
          "The CSV format couldn't be read: " + e);
      return false;
    }

    if (!prepareWithSource(csp))
    {
      return false;
    }

    return true;
  }

  private void closeCSVParser()
  {
    if (csp != null)
    {
      csp.close();
      csp = null;
    }
  }

  @Override
  public boolean resetImport()
  {
    closeCSVParser();

    return super.resetImport();
  }

  @Override
  public void cancel()
  {
    super.cancel();
    if (csp != null)
    {
      csp.cancel();
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    closeCSVParser();
  }
}
