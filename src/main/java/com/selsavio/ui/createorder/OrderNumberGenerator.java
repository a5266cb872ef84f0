/*
 * Keeps the last used order number in the CREATE_ORDER_NUMBER preference and hands out the one
 * after it; the lazily created singleton holds no state of its own.
 */
package com.selsavio.ui.createorder;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;

/**
 * Class to help generate new, unique order numbers
 */
public class OrderNumberGenerator
{

  private static OrderNumberGenerator instance;

  private OrderNumberGenerator()
  {
  }

  public static OrderNumberGenerator getInstance()
  {
    if (instance == null)
    {
      instance = new OrderNumberGenerator();
    }
    return instance;
  }
  
  public long getOrderNumber()
  {
    // The stored preference value must be a Long for this cast and unboxing to succeed.
    return (Long)Preferences.get(RegistryKey.CREATE_ORDER_NUMBER);
  }
  
  public long setOrderNumber(long orderNumber)
  {
    Preferences.put(RegistryKey.CREATE_ORDER_NUMBER, orderNumber);
    return orderNumber;
  }
  
  /**
   * Only looks ahead; setToNext is what stores the new number and returns it.
   */
  public long next()
  {
    return getOrderNumber() + 1;
  }
  
  public long setToNext()
  {
    return setOrderNumber(next());
  }
}
