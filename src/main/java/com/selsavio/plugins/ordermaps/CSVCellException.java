/*
 * Builds a parse error message that locates a bad cell by row and link destination. The source
 * header is found in one of three ways: looked up in a destination-to-header map, passed in
 * directly, or taken from an order map's link for a given repeat.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.mapwizard.LinkDestination;
import com.selsavio.orders.ParseError;

import java.util.Map;

public class CSVCellException extends ParseError
{
  public CSVCellException(int row, Map<LinkDestination, String> orderMap, LinkDestination link, String err)
  {
    super(String.format("Cell at row %d, header %s (%s): %s", row, link.toString(), orderMap.get(link), err));
  }

  public CSVCellException(int row, String header, LinkDestination link, String err)
  {
    super(String.format("Cell at row %d, header %s (%s): %s", row, link.toString(), header, err));
  }

  public CSVCellException(int row, OrderMap orderMap, int repeat, LinkDestination link, String err)
  {
    super(String.format("Cell at row %d, destination %s (%s): %s", row, link.toString(), orderMap.getRepeatLink(link, repeat), err));
  }
}
