/*
 * Defines the fixed set of columns an order table can show. Each constant holds one
 * OrderTableColumnValue object that turns an Order into a cell value and reports the column's
 * class, header text and editability, which is false for every anonymous value here. Most
 * constants also give a SQL expression for the same value over the orders table, often a
 * correlated subquery keyed on orders.trueid against addresses, items, boxes, aliases or
 * custom_fields. Four constants instead build their ordering through applySort on a SearchSet, and
 * five delegate to OrderTableColumnCustomField. The order, import and ship date columns and the
 * two amount columns also define getCsvValueFrom for export text, and two static formatters shared
 * by all constants are read only when a method runs.
 */
package com.selsavio.data;

import com.selsavio.config.Preferences;
import com.selsavio.db.Database;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.SearchSet;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Chose a column to display in the Order Table
 */
public enum OrderTableColumn {
  /**
   * Boolean column for the shipped flag. The cell comes from hasShipped on the loaded order, while
   * the database side reads bit value 1 of orders.truestatus, the same expression STATUS uses.
   */
  HAS_SHIPPED(new OrderTableColumnValue() {
    @Override
    public Object getValueFrom(Order o) {
      return o.hasShipped();
    }

    public Class getColumnClass() {
      return Boolean.class;
    }

    public String getColumnName() {
      return "Shipped";
    }

    public boolean isEditable() {
      return false;
    }

    /**
     * 
     * writes the expression in string and wraps it in brackets
     */

    public String getDatabaseExpression() {
      // Formats to "(orders.truestatus & 1)". The bitwise AND keeps only the lowest bit, so a
      // truestatus of 3 gives 1 and a truestatus of 2 gives 0. The outer brackets let the text
      // drop into a larger expression without precedence surprises.
      return String.format("(orders.truestatus & %d)", Integer.valueOf(1));
    }
  }
      
      
   ),
   /**
    * Returns getId as is while declaring String as the column class; the expression is the
    * unqualified id column rather than a subquery.
    */
   PRIMARY_ID(new OrderTableColumnValue() {
     public Object getValueFrom(Order o)
     {
       return o.getId();
     }
     
     public Class getColumnClass()
     {
       return String.class;
     }
     
     public String getColumnName()
     {
       return "Primary ID";
     }
     
     public boolean isEditable()
     {
       return false;
     }
     
     public String getDatabaseExpression() {
        return "(id)";
     }
   }),
  ORDER_NUMBER(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // The effective number is what the table shows, and an unset value becomes "?" instead of an
      // empty cell. The database expression below sorts on the stored numid column instead.
      DBLong i = o.getOrderNumberEffective();
      if ( i.isSet() )
        return i.toString();
      else
        return "?";
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Order #";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
        return "(numid)";
    }
  }),
  

  SHIP_TO_COMPANY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // Every shipping-address column throws NullPointerException naming the order when the
      // address is missing, instead of returning an empty cell. Any caller filling a table must
      // therefore handle that exception or guarantee the order has a shipping address.
      OrderAddress a = o.getShippingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      // toString is called on the company value directly, so a null company would also throw here.
      return a.getCompany().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To Company";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
        // Scalar subquery correlated on trueid and address type 's', so it expects at most one
        // shipping row per order. An order with no shipping row yields NULL for sorting.
        return "(SELECT company FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  SHIP_TO(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      return a.getName().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
        // CONCAT_WS joins first and last name with one space and skips NULL parts, so 'Ann' with a
        // NULL last name yields 'Ann' rather than NULL. SHIP_TO_NAME uses this same expression.
        return "(SELECT CONCAT_WS(' ',nameFirst,nameLast) FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  SHIP_TO_EMAIL(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      // Same shipping row as the other 's' columns; only the email field is read here and in the
      // subquery.
      return a.getEmail().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To Email";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT email FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  
  SHIP_TO_ADDRESS_1(new OrderTableColumnValue(){
    public Object getValueFrom(Order o){
        OrderAddress a = o.getShippingAddress();
        if(a == null)
            throw new NullPointerException("Missing shipping address for "+o);
        return a.getAddress1().toString();
    }
    public Class getColumnClass(){
        return String.class;
    }
    public String getColumnName(){
        return "Ship To Address 1";
    }
    public boolean isEditable() {
        return false;
    }
    public String getDatabaseExpression() {
        return "(SELECT address1 FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  
  /**
   * Second address line: the cell reads getAddressApt, while the expression reads the address2
   * column of the same shipping row.
   */
  SHIP_TO_ADDRESS_2(new OrderTableColumnValue(){
    public Object getValueFrom(Order o ){
        OrderAddress a = o.getShippingAddress();
        if (a == null)
            throw new NullPointerException("Missing shipping address for "+o);
        return a.getAddressApt().toString();
    }
    
    public Class getColumnClass() {
        return String.class;
    }
    
    public String getColumnName() {
        return "Ship To Address 2";
    }
    
    public boolean isEditable() {
        return false;
    }
    
    public String getDatabaseExpression() {
        return "(SELECT address2 FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  
  SHIP_TO_CITY(new OrderTableColumnValue() {
     public Object getValueFrom(Order o) {
        OrderAddress a = o.getShippingAddress();
        if (a == null)
            throw new NullPointerException("Missing shipping address for "+o);
        return a.getCity().toString();
    }
    
    public Class getColumnClass() {
        return String.class;
    }
    
    public String getColumnName() {
        return "Ship To City";
    }
    
    public boolean isEditable() {
        return false;
    }
    
    public String getDatabaseExpression() {
        return "(SELECT city FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }  
  }),
  
  SHIP_TO_STATE(new OrderTableColumnValue(){
    public Object getValueFrom(Order o) {
        OrderAddress a = o.getShippingAddress();
        if (a == null)
            throw new NullPointerException("Missing shipping address for "+o);
        // The cell shows the abbreviated state, while sorting reads the raw state column;
        // BILL_TO_STATE shows getState instead.
        return a.getStateAbbreviated().toString();
    }
    
    public Class getColumnClass() {
        return String.class;
    }
    
    public String getColumnName() {
        return "Ship To State";
    }
    
    public boolean isEditable() {
        return false;
    }
    
    public String getDatabaseExpression() {
        return "(SELECT state FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    } 
  }),
  
  SHIP_TO_ZIP(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      return a.getZip().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To ZIP";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT zip FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  
  SHIP_TO_COUNTRY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      return a.getCountry().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To Country";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT country FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),
  
  SHIP_TO_PHONE(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if (a == null)
        throw new NullPointerException("Missing Shipping Address "+o);
      return a.getPhone().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To Phone";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT phone FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),


  /**
   * Shows the same value and sorts by the same expression as SHIP_TO; only the header text
   * differs.
   */
  SHIP_TO_NAME(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getShippingAddress();
      if ( a == null)
        throw new NullPointerException("Missing Shiping Address "+o);
      return a.getName().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Ship To Name";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT CONCAT_WS(' ',nameFirst,nameLast) FROM addresses a WHERE a.trueid=orders.trueid AND a.type='s')";
    }
  }),

  /*****************************************************************************************************************
  **** Billing Columns
  *****************************************************************************************************************/

  BILL_TO(new OrderTableColumnValue()
  {
    // The billing columns read getBillingAddress and match address rows of type 'b', mirroring the
    // shipping columns field for field.
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      return a.getName().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT CONCAT_WS(' ',nameFirst,nameLast) FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_PHONE(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if ( a == null )
        throw new NullPointerException("Missing shipping address for "+o);
      return a.getPhone().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Phone";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT phone FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_ZIP(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if ( a == null )
        throw new NullPointerException("Missing the Billing Address "+o);
      return a.getZip().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Zip";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT zip FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_COMPANY(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if ( a == null )
        throw new NullPointerException("Missing Billing Address "+o);
      return a.getCompany().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Company";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT company FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_NAME(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if(a == null)
        throw new NullPointerException("Missing Billing Address "+ o);
      return a.getName().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Name";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT CONCAT_WS(' ',nameFirst,nameLast) FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_ADDRESS_1(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if(a == null)
        throw new NullPointerException("Missing Billing Address "+o);
      return a.getAddress1().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Address 1";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT address1 FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_ADDRESS_2(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if( a == null)
        throw new NullPointerException("Missing Billing Address "+o);
      return a.getAddressApt().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To Address 2";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT address2 FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_CITY(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if ( a == null )
        throw new NullPointerException("Missing Billing Address "+o);
      return a.getCity().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To City";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT city FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

  BILL_TO_STATE(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      OrderAddress a = o.getBillingAddress();
      if ( a == null )
        throw new NullPointerException("Missing Billing Address "+o);
      // Unlike SHIP_TO_STATE, the full getState value is shown here, not the abbreviation.
      return a.getState().toString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Bill To State";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT state FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
    }
  }),

   BILL_TO_COUNTRY(new OrderTableColumnValue()
   {
     public Object getValueFrom(Order o)
     {
       OrderAddress a = o.getBillingAddress();
       if(a ==null)
         throw new NullPointerException("Missing Billing Address "+o);
       // Country text comes from getCountryString, where the shipping country column uses
       // getCountry.
       return a.getCountryString().toString();
     }
     public Class getColumnClass()
     {
       return String.class;
     }

     public String getColumnName()
     {
       return "Bill To Country";
     }

     public boolean isEditable()
     {
       return false;
     }

     public String getDatabaseExpression() {
       return "(SELECT country FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
     }
   }),

   BILL_TO_EMAIL(new OrderTableColumnValue()
   {
     public Object getValueFrom(Order o)
     {
       OrderAddress a = o.getBillingAddress();
       if ( a == null )
         throw new NullPointerException("Missing shipping address for "+o);
       return a.getEmail().toString();
     }
     public Class getColumnClass()
     {
       return String.class;
     }

     public String getColumnName()
     {
       return "Bill To Email";
     }

     public boolean isEditable()
     {
       return false;
     }

     public String getDatabaseExpression() {
       return "(SELECT email FROM addresses a WHERE a.trueid=orders.trueid AND a.type='b')";
     }
   }),

   
  ALIASES(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      String r = new String();
      Iterator i = o.aliasIterator();
      // gotOne places the separator only between entries. Aliases "A" and "B" give "A, B", and an
      // order with no aliases gives an empty string.
      boolean gotOne = false;
      while ( i.hasNext() ) {
        if ( gotOne )
          r += ", ";
        // The cast assumes aliasIterator yields Strings; any other element type throws
        // ClassCastException.
        r += (String)i.next();
        gotOne = true;
      }
      return r;
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Aliases";
    }
    
    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      // GROUP_CONCAT separates with a bare comma by default in both MySQL and SQLite, so the sort
      // text is "A,B" where the cell shows "A, B". An order without aliases gets NULL.
      return "(SELECT GROUP_CONCAT(alias) FROM aliases a WHERE a.trueid=orders.trueid GROUP BY trueid)";
    }
  }),
  ORDER_DATE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getHumanTime();
    }
    
    public String getCsvValueFrom(Order o)
    {
      // A time of -1 stands for no order time and exports as an empty string.
      if ( o.getTime() == -1 )
        return "";
      // getTime counts seconds, while Date takes milliseconds since the epoch. For example, 60
      // becomes 60000 ms, one minute after the epoch.
      return Order.importExportTimeFormat.format(new Date(o.getTime() * 1000));
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Order Date";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(ordertime)";
    }
    
  }),
  /**
   * An unset order date raises DBUnsetException, which both methods here turn into an empty
   * string. Sorting still reads the full ordertime, so rows on the same day keep their time-of-day
   * order.
   */
  ORDER_DATE_DATE_ONLY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      try {
        // DATE_ONLY_DISPLAY_FORMAT is Joda's medium date style, so the table text follows the
        // default locale. The CSV path uses the Order class's date-only format instead.
        return o.getOrderDBDate().asDateTime().toString(DATE_ONLY_DISPLAY_FORMAT);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return o.getOrderDBDate().asDateTime().toString(Order.importExportTimeFormatOnlyDate);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Order Date (Date Only)";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(ordertime)";
    }
    
  }),
  /**
   * Sorting on ordertime means rows sort by full timestamp, not by time of day, so 09:00 yesterday
   * comes before 08:00 today even though the cells show 09:00 and 08:00.
   */
  ORDER_DATE_TIME_ONLY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      try {
        return o.getOrderDBDate().asDateTime().toString(TIME_ONLY_DISPLAY_FORMAT);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return o.getOrderDBDate().asDateTime().toString(Order.importExportTimeFormatOnlyTime);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Order Date (Time Only)";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(ordertime)";
    }
    
  }),
  /**
   * The cell says "Yes" when the order is in the default namespace or archived. The sort
   * expression is a boolean test giving 1 when the namespace column is NULL and 0 otherwise.
   */
  IS_ALREADY_IMPORTED(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o. isDefaultNamespace() || o.isArchived() ? "Yes" : "No";
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Imported";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(namespace is null)";
    }
  }),
  IMPORT_DATE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getHumanImportTime();
    }
    
    // An unset import time raises DBUnsetException, so it exports as an empty string while the
    // table shows whatever getHumanImportTime gives.
    public String getCsvValueFrom(Order o)
    {
      try {
        return Order.importExportTimeFormat.format(o.getImportTime().asDate());
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Import Time";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(importtime)";
    }
  }),  
  /**
   * new DateTime(Date) places the instant in Joda's default time zone before formatting, so the
   * printed day and hour depend on the machine's zone.
   */
  IMPORT_DATE_DATE_ONLY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      try {
        return new DateTime(o.getImportTime().asDate()).toString(DATE_ONLY_DISPLAY_FORMAT);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return new DateTime(o.getImportTime().asDate()).toString(Order.importExportTimeFormatOnlyDate);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Import Time (Date Only)";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(importtime)";
    }
  }),
  IMPORT_DATE_TIME_ONLY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      try {
        return new DateTime(o.getImportTime().asDate()).toString(TIME_ONLY_DISPLAY_FORMAT);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return new DateTime(o.getImportTime().asDate()).toString(Order.importExportTimeFormatOnlyTime);
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Import Time (Time Only)";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(importtime)";
    }
  }),  
  SHIP_DATE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // An unset ship time shows "Not Shipped" in the table but exports as an empty string,
      // because the CSV path catches DBUnsetException instead.
      if ( !o.getShipTime().isSet() )
        return "Not Shipped";
      return o.getHumanShipTime();
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return Order.importExportTimeFormat.format(o.getShipTime().asDate());
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Ship Time";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(shiptime)";
    }
  }),  
  /**
   * Same pattern as SHIP_DATE for the future ship time. Here the table text for the unset case is
   * left entirely to getHumanFutureShipTime.
   */
  FUTURE_SHIP_DATE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getHumanFutureShipTime();
    }
    
    public String getCsvValueFrom(Order o)
    {
      try {
        return Order.importExportTimeFormat.format(o.getFutureShipTime().asDate());
      } catch ( DBUnsetException e ) {
        return "";
      }
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Future Ship Time";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(futureshiptime)";
    }
  }),  

  SHIP_DATE_DATE_ONLY(new OrderTableColumnValue() {
    public Object getValueFrom(Order o) {
      // Checks getShipDateTime for null instead of catching DBUnsetException as the time-only
      // sibling does; each path returns an empty string in its unset case.
      DateTime dateTime = o.getShipDateTime();
      return dateTime != null ? dateTime.toString(DATE_ONLY_DISPLAY_FORMAT) : "";
    }

    public String getCsvValueFrom(Order o) {
      DateTime dateTime = o.getShipDateTime();
      return (dateTime != null) ? dateTime.toString(Order.importExportTimeFormatOnlyDate) : "";
    }

    public Class getColumnClass() {
      return String.class;
    }

    public String getColumnName() {
      return "Ship Time (Date Only)";
    }

    public boolean isEditable() {
      return false;
    }

    public String getDatabaseExpression() {
      return "(shiptime)";
    }
  }),  
  SHIP_DATE_TIME_ONLY(new OrderTableColumnValue() {
      public Object getValueFrom(Order o) {
          try {
          return new DateTime(o.getShipTime().asDate()).toString(TIME_ONLY_DISPLAY_FORMAT);
        } catch ( DBUnsetException e ) {
          return "";
        }
      }

      public String getCsvValueFrom(Order o) {
          try {
            return new DateTime(o.getShipTime().asDate()).toString(Order.importExportTimeFormatOnlyTime);
          } catch ( DBUnsetException e ) {
            return "";
          }
      }

      public Class getColumnClass() {
        return String.class;
      }

      public String getColumnName() {
        return "Ship Time (Time Only)";
      }

      public boolean isEditable() {
        return false;
      }

      public String getDatabaseExpression() {
        return "(shiptime)";
      }
    }),  
  /**
   * The cell shows getDisplayShipVia's text, while sorting reads the raw shipvia column, so the
   * sort order need not match the visible text.
   */
  SHIP_VIA(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getDisplayShipVia().toString();
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Ship Via";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(shipvia)";
    }
  }),  
  SHIP_TYPE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getDisplayShipType().toString();
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Ship Type";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(shiptype)";
    }
  }),  
  /**
   * Counts the box array. The SQL COUNT(*) returns 0 for an order with no boxes, matching an empty
   * array.
   */
  BOX_COUNT(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getBoxes().length;
    }
    
    public Class getColumnClass()
    {
      return Integer.class;
    }
    
    public String getColumnName()
    {
      return "Boxes";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(SELECT COUNT(*) FROM boxes b WHERE orders.trueid=b.trueid)";
    }
  }),
  
  /**
   * In SQL, SUM over no matching items yields NULL rather than 0, so orders without items sort as
   * NULL.
   */
  ITEM_COUNT(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.totalQuantity();
    }

    public Class getColumnClass()
    {
      return Integer.class;
    }
    
    public String getColumnName()
    {
      return "# Items";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(SELECT SUM(quantity) FROM items i WHERE orders.trueid=i.trueid)";
    }
  }),  
  PART_NUMBERS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return OrderItem.getPartNumbers(o.getItemsBag());
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Part Numbers";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      // The SQLite branch leaves out the ORDER BY inside GROUP_CONCAT, so there the codes are
      // joined in whatever order the engine visits them. The other branch sorts them first, so
      // items B and A give "A,B". PRODUCT_URL and PRODUCT_CONDITION follow the same split.
      if ( Database.isSqlite() )
        return "(SELECT GROUP_CONCAT(i.code) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
      else
        return "(SELECT GROUP_CONCAT(i.code ORDER BY i.code) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
    }
  }),  
  PRODUCT_URL(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return OrderItem.getProductUrl(o.itemIterator());
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Product Url";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      if ( Database.isSqlite() )
        return "(SELECT GROUP_CONCAT(i.url) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
      else
        return "(SELECT GROUP_CONCAT(i.url ORDER BY i.url) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
    }
  }),  
  PRODUCT_CONDITION(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return OrderItem.getProductCondition(o.itemIterator());
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Product Condition";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      if ( Database.isSqlite() )
        return "(SELECT GROUP_CONCAT(i.condition_) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
      else
        return "(SELECT GROUP_CONCAT(i.condition_ ORDER BY i.condition_) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
    }
  }),  
  PRODUCT_DESCRIPTIONS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return OrderItem.getProductDescriptions(o.itemIterator());
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Product Descriptions";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    // One expression serves every database here, with descriptions concatenated in sorted order.
    public String getDatabaseExpression() {
        return "(SELECT GROUP_CONCAT(i.description ORDER BY i.description) FROM items i WHERE i.trueid=orders.trueid GROUP BY trueid)";
    }
  }),  
  PICK_LOCATIONS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      ArrayList<String> locList = new ArrayList<String>();
      for ( OrderItem item : o.getItemsBag() ) {
        // Items with an empty effective location are skipped, and contains keeps each location
        // once. Locations B2, A1, B2 and an empty one become "A1, B2" after the sort and join.
        if ( item.getEffectivePickLocation().isEmpty() )
          continue;
        String loc = item.getEffectivePickLocation().toString();
        if ( !locList.contains(loc) )
          locList.add(loc);
      }
      // Natural String order compares character by character, so "A10" sorts before "A2".
      Collections.sort(locList);
      return SUtility.join(locList, ", ");
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Pick Locations";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      // The inner query takes an item's own picklocation when it is non-NULL and not blank after
      // TRIM; otherwise it takes the product default from prodid_data matched on code. The LEFT
      // JOIN keeps items with no product row, and GROUP_CONCAT skips their NULL location. Unlike
      // getValueFrom, repeated locations are not removed here.
      if ( Database.isSqlite() )
        return 
          "(SELECT GROUP_CONCAT(iss.picklocation)\n" +
          "FROM (\n" +
          "	SELECT i.trueid, \n" +
          "		(CASE WHEN (i.picklocation IS NOT NULL AND TRIM(i.picklocation) != '') THEN i.picklocation\n" +
          "		ELSE p.picklocation\n" +
          "		END) AS picklocation \n" +
          "	FROM items i \n" +
          "	LEFT JOIN prodid_data p \n" +
          "		ON (i.code = p.code) \n" +
          ") iss WHERE iss.trueid=orders.trueid)"
          ;
      else
        return 
          "(SELECT GROUP_CONCAT(iss.picklocation ORDER BY iss.picklocation)\n" +
          "FROM (\n" +
          "	SELECT i.trueid, \n" +
          "		(CASE WHEN (i.picklocation IS NOT NULL AND TRIM(i.picklocation) != '') THEN i.picklocation\n" +
          "		ELSE p.picklocation\n" +
          "		END) AS picklocation \n" +
          "	FROM items i \n" +
          "	LEFT JOIN prodid_data p \n" +
          "		ON (i.code = p.code) \n" +
          ") iss WHERE iss.trueid=orders.trueid)"
          ;
    }
  }),  
  TRACKING_NUMBERS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      Iterator i = o.boxIterator();
      String tracks = "";
      boolean gotOne = false;
      while ( i.hasNext() ) {
        OrderBox ob = (OrderBox)i.next();
        // Boxes without a tracking number are skipped, and gotOne adds the separator only between
        // kept numbers. Boxes with T1, none and T2 give "T1, T2".
        if ( !ob.getTrackingNumber().isSet() )
          continue;
        if ( gotOne )
          tracks += ", ";
        tracks += ob.getTrackingNumber();
        gotOne = true;
      }
      // When no box has a tracking number, including an order with no boxes, the cell shows "Not
      // Generated".
      if ( gotOne )
        return tracks;
      else
        return "Not Generated";
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Tracking Number(s)";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
        // Tracking numbers are concatenated in box-number order. GROUP_CONCAT drops NULL numbers,
        // and an order with no boxes gives NULL.
        return "(SELECT GROUP_CONCAT(b.trackingnumber ORDER BY b.boxnumber) FROM boxes b WHERE b.trueid=orders.trueid GROUP BY trueid)";
    }
  }),  
  
  TOTAL(new OrderTableColumnValue()
  {
    public Object getValueFrom(Order o)
    {
      // Table text and CSV text come from different methods of the calculated total. The currency
      // is shown separately by TOTAL_CURRENCY, and sorting reads the stored total column rather
      // than recalculating.
      return o.getCalculatedTotal().toString("N/A");
    }
    
    public String getCsvValueFrom(Order o)
    {
      return o.getCalculatedTotal().getAmountString("");
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Total Sale";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
        return "(total)";
    }
  }),
  TOTAL_CURRENCY(new OrderTableColumnValue()
  {
      public Object getValueFrom(Order o)
      {
          // Currency of the same calculated total that TOTAL shows, while sorting reads the stored
          // total_currency column.
          return o.getCalculatedTotal().getCurrency();
      }

      public Class getColumnClass()
      {
          return String.class;
      }

      public String getColumnName()
      {
          return "Total Sale Currency";
      }

      public boolean isEditable()
      {
          return false;
      }

      public String getDatabaseExpression() {
        return "(total_currency)";
      }
  }),
      
  SHIP_COST(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // The effective ship cost is what the cell shows; the CSV path takes its amount string with
      // "" as the argument.
      return o.getEffectiveShipCost().toString();
    }
    
    public String getCsvValueFrom(Order o)
    {
      return o.getEffectiveShipCost().getAmountString("");
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Ship Cost";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      // Sums shipcost over the order's boxes. With no boxes, the grouped subquery returns no row,
      // which reads as NULL.
      return "(SELECT SUM(b.shipcost) FROM boxes b WHERE b.trueid=orders.trueid GROUP BY trueid)";
    }
  }),

  SHIP_COST_CURRENCY(new OrderTableColumnValue() {
      public Object getValueFrom(Order o) {
          // Currency of the effective ship cost, sorted by the shipping_currency column on the
          // order row.
          return o.getEffectiveShipCost().getCurrency();
      }

      public String getColumnName() {
          return "Ship Cost Currency";
      }

      public Class getColumnClass() {
          return String.class;
      }

      public boolean isEditable() {
          return false;
      }

      public String getDatabaseExpression() {
        return "(shipping_currency)";
      }
  }),
  
  
  TO_SHIP(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.hasToShip();
    }
    
    public Class getColumnClass()
    {
      return Boolean.class;
    }
    
    public String getColumnName()
    {
      return "Ship It";
    }
    
    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      // Bit value 2 of truestatus. The AND yields 0 or 2 rather than 0 or 1, so a truestatus of 3
      // gives 2 and a truestatus of 1 gives 0.
      return String.format("(orders.truestatus & %d)", Integer.valueOf(2));
    }
  }),
  
  
  CALCULATED_WEIGHT(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // Starts from zero weight and reassigns sum from each add result. The first box whose
      // calculated weight is unset makes the whole cell "N/A", and an order with no boxes stays at
      // zero.
      DBWeight sum = new DBWeight("0");
      for ( OrderBox b : o.getBoxes() ) {
        try {
          sum = sum.add(b.calculateWeight());
        } catch ( DBUnsetException e ) {
          return "N/A";
        } 
      }
      try {
        // Formatted in the weight units held by Preferences; an unset result here also gives
        // "N/A".
        return sum.toStringWithUnitDecimals(Preferences.getInstance().getWeightUnits());
      } catch ( DBUnsetException e ) {
        return "N/A";
      }
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Calculated Weight";
    }

    public boolean isEditable()
    {
      return false;
    }
    
    // There is no database expression for this column; applySort appends this key to whatever
    // ordering base already has, unlike REFERENCE_1, REFERENCE_2 and GIFT, which clear it first.
    // The SQL sums quantity times unitweight per item. When unitweight is NULL, it falls back to
    // the prodid_data weight matched on the trimmed, upper-cased item code.
    public void applySort(SearchSet base) {
      base.addOrderBy("(SELECT SUM(quantity*IFNULL(unitweight,(SELECT p.weight FROM prodid_data AS p WHERE code=TRIM(UPPER(items.code))))) FROM items WHERE items.trueid=orders.trueid)");
    }
  }),
  OVERRIDE_WEIGHT(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // Same summing and "N/A" rules as CALCULATED_WEIGHT, but it uses each box's getWeight. Its
      // sort sums the boxes' weight column directly.
      DBWeight sum = new DBWeight("0");
      for ( OrderBox b : o.getBoxes() ) {
        try {
          sum = sum.add(b.getWeight());
        } catch ( DBUnsetException e ) {
          return "N/A";
        } 
      }
      try {
        return sum.toStringWithUnitDecimals(Preferences.getInstance().getWeightUnits());
      } catch ( DBUnsetException e ) {
        return "N/A";
      }
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Override Weight";
    }

    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return "(SELECT SUM(weight) FROM boxes WHERE boxes.trueid=orders.trueid)";
    }
  }),
  
  PO_NUMBER(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getPoNumber().toString();
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "PO #";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      // The custom field's name is spliced between single quotes, so it must contain no quote
      // character for the SQL to stay valid; INVOICE_NUMBER relies on the same rule.
      return
        "(SELECT value FROM custom_fields cf WHERE orders.trueid = cf.trueid AND name='"+Order.CustomNames.PO_NUMBER.getName()+"')"
        ;
    }
  }),
  
  INVOICE_NUMBER(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getInvoiceNumber().toString();
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Invoice #";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return
        "(SELECT value FROM custom_fields cf WHERE orders.trueid = cf.trueid AND name='"+Order.CustomNames.INVOICE_NUMBER.getName()+"')"
        ;
    }
  }),
  
  REFERENCE_1(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // References are indexed from 0, so Reference 1 reads index 0 and Reference 2 reads index 1.
      return o.getReference(0);
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Reference 1";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public void applySort(SearchSet base) {
      // clearOrderBy drops any earlier ordering, so this custom-field value is the only sort key
      // at that point. The constant itself is concatenated, so its toString supplies the field
      // name.
      base.clearOrderBy();
      base.addOrderBy("(SELECT value FROM custom_fields cf WHERE orders.trueid = cf.trueid AND name='" + OrderBox.CustomNames.REFERENCE_1 + "')");
    }
  }),
  REFERENCE_2(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getReference(1);
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Reference 2";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public void applySort(SearchSet base) {
        base.clearOrderBy();
        // Same clear-then-add pattern, but the lookup reads box_custom_fields instead of
        // custom_fields.
        base.addOrderBy("(SELECT value FROM box_custom_fields cf WHERE orders.trueid = cf.trueid AND name='" + OrderBox.CustomNames.REFERENCE_2 + "')");
    }
  }),
  
  /**
   * Each custom-field column passes a zero-based slot to OrderTableColumnCustomField:
   * CUSTOM_FIELD_1 passes 0, through CUSTOM_FIELD_5 passing 4.
   */
  CUSTOM_FIELD_1(new OrderTableColumnCustomField(0)),
  
  CUSTOM_FIELD_2(new OrderTableColumnCustomField(1)),
  
  
  CUSTOM_FIELD_3(new OrderTableColumnCustomField(2)),
  
  CUSTOM_FIELD_4(new OrderTableColumnCustomField(3)),
  
  CUSTOM_FIELD_5(new OrderTableColumnCustomField(4)),
  
  SOURCE(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getSource().toString();
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Source";
    }
    
    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      // Sorts by the source column on the order row, while the cell shows getSource's text.
      return "(source)";
    }
  }),
  
  STATUS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      // Words for the same shipped flag as HAS_SHIPPED. Sorting on the bit puts Unfulfilled (0)
      // before Fulfilled (1) in ascending order.
      return o.hasShipped() ? "Fulfilled" : "Unfulfilled";
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Status";
    }
    
    public boolean isEditable()
    {
      return false;
    }

    public String getDatabaseExpression() {
      return String.format("(orders.truestatus & %d)", Integer.valueOf(1));
    }
  }),
  GIFT(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
      return o.getGiftString();
    }

    public Class getColumnClass()
    {
      return String.class;
    }

    public String getColumnName()
    {
      return "Gift";
    }

    public boolean isEditable()
    {
      return false;
    }

    @Override
    public void applySort(SearchSet base) {
            // Any existing ordering is replaced by the value of the custom_fields row named
            // 'GIFT', while the cell text comes from getGiftString.
            base.clearOrderBy();
            base.addOrderBy("(SELECT value FROM custom_fields cf WHERE orders.trueid = cf.trueid AND name='GIFT')");
    }

  }),
  
  PRINT_STATUS(new OrderTableColumnValue() {
    public Object getValueFrom(Order o)
    {
        // Uses the same medium date style as the date-only columns and passes "Not Printed" as the
        // second argument; sorting reads printed_at.
        String result = o.getPrintDate().toString(DATE_ONLY_DISPLAY_FORMAT, "Not Printed");
        return result;
    }
    
    public Class getColumnClass()
    {
      return String.class;
    }
    
    public String getColumnName()
    {
      return "Print Status";
    }
    
    public boolean isEditable()
    {
      return false;
    }
    
    public String getDatabaseExpression() {
      return "(printed_at)";
    }
  }),

  /**
   * This semicolon ends the constant list; the fields and constructor after it need it to compile.
   */
  ;

  /**
   * These static fields are assigned only after every constant is built. Constants may therefore
   * use them only inside methods called after class initialization, as every use here does. Both
   * are Joda style formatters, so output follows the default locale.
   */
  private static final DateTimeFormatter TIME_ONLY_DISPLAY_FORMAT = DateTimeFormat.mediumTime();
  private static final DateTimeFormatter DATE_ONLY_DISPLAY_FORMAT = DateTimeFormat.mediumDate();
  
  /**
   * Each constant keeps one value object for the life of the program, reachable both through this
   * public final field and through getColumnValue. Any state that object holds is shared by every
   * caller.
   */
  public final OrderTableColumnValue column;
  /**
   * Runs once per constant during class initialization, before the static formatters above are
   * assigned.
   */
  OrderTableColumn(OrderTableColumnValue column) {
    this.column = column;
  }
  
  public OrderTableColumnValue getColumnValue() {
    return column;
  }
}
