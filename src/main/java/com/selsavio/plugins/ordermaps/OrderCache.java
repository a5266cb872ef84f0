package com.selsavio.plugins.ordermaps;

import com.selsavio.orders.Order;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache can only be resized to be large enough for the current number of
 * orders, and cannot be forced to contain fewer orders than it has.
 *
 * The maximum cache size is 1024 but can be set with the constructor. A
 * maximum size of 0 disables the cache entirely; a negative maximum size
 * removes the limit.
 *
 * Resize the maximum size of the cache with setMaximumSize(...)
 */
public class OrderCache extends LinkedHashMap
{
  private static final long serialVersionUID = 1L;

  /**
   * The default initial map capacity.
   */
  static final int DEFAULT_INITIAL_CAPACITY = 512;

  /**
   * The load factor used when none specified in constructor.
   */
  static final float DEFAULT_LOAD_FACTOR = 0.75f;

  /**
   * Maximum size
   */
  private int maximumSize = DEFAULT_MAXUMUM_SIZE;

  /**
   * The default maximum number of orders held by this cache.
   */
  static final int DEFAULT_MAXUMUM_SIZE = 1024;

  public OrderCache()
  {
    this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
  }

  public OrderCache(int maxSize)
  {
    this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, maxSize);
  }

  /**
   * Constructor
   *
   * @param initialCapacity
   * @param loadFactor
   */
  public OrderCache(int initialCapacity, float loadFactor)
  {
    super(initialCapacity, loadFactor);
  }

  /**
   * Constructor
   *
   * @param initialCapacity
   * @param loadFactor
   * @param maxSize
   */
  public OrderCache(int initialCapacity, float loadFactor, int maxSize)
  {
    this(initialCapacity, loadFactor);
    maximumSize = maxSize;
  }

  /**
   * Construct this cache with the same contents as the given map.
   *
   * @param map
   */
  public OrderCache(Map map)
  {
    // One slot above the copied size, so the copy fits and one more order can be added.
    maximumSize = map.size() + 1;
    putAll(map);
  }

  /**
   * Construct this cache with the same contents as the given map.
   *
   * @param map
   * @param maxSize maximum size for the cache; only used if it is negative or
   *          larger than the size of the map passed plus one
   */
  public OrderCache(Map map, int maxSize)
  {
    this(map);
    // A map of 10 gives a limit of 11. maxSize 5 is ignored, 20 is applied and -1 removes the
    // limit.
    if (maxSize < 0 || maxSize > map.size() + 1)
    {
      maximumSize = maxSize;
    }
  }

  /**
   * Checks the cache if it contains a key.
   *
   * @param key
   * @return true if the key exists in the cache
   */
  public boolean contains(Object key)
  {
    // A disabled cache acts as empty even if it still holds entries.
    if (maximumSize == 0)
    {
      return false;
    }

    return super.containsKey(key);
  }

  /**
   * Retrieve an Order from the cache and remove it from the cache.
   *
   * @param key the key to look for
   * @return the Order at given location, or <code>null</code> if non-existent
   */
  @Override
  public Order get(Object key)
  {
    if (maximumSize == 0)
    {
      return null;
    }

    if (!containsKey(key))
    {
      return null;
    }

    // Reading takes the order out of the cache.
    Object value = remove(key);

    return (Order) value;
  }

  /**
   * Put the given value in the cache.
   *
   * @param key
   * @param value
   * @return the previous value in the cache, or <code>null</code> if there
   *         isn't one or the cache is already at its maximum size and the
   *         key isn't already in the cache, in which case nothing is stored
   */
  public Object put(Object key, Order value)
  {
    if (maximumSize == 0)
    {
      return null;
    }

    int mapSize = size();
    Object retval = null;

    // A negative limit skips the check. An existing key is replaced even when the cache is full,
    // since the size does not grow.
    if (maximumSize > 0 && mapSize >= maximumSize && !containsKey(key))
    {
      // Cache is full; the new order is not stored.
    }
    else
    {
      retval = super.put(key, value);
    }

    return retval;
  }

  /**
   * Hook for subclasses; does nothing here.
   *
   * @param key the key that was used to keep the order
   * @param value the Order itself
   */
  protected void processRemovedOrder(Object key, Object value)
  {
    return;
  }

  /**
   * @return the maximum size allowable for the cache
   */
  public int getMaximumSize()
  {
    return maximumSize;
  }

  /**
   * Set the maximum cache size.
   *
   * @param maxSize the maximum number of orders in the cache. Set to 0 to
   *          disable the entire cache, or negative to remove the limit.
   * @throws OrderCacheSizeOutOfBoundException if the cache already holds more
   *           orders than maxSize
   */
  public void setMaximumSize(int maxSize) throws OrderCacheSizeOutOfBoundException
  {
    // A zero or negative size is accepted only when the cache is empty. With 3 orders, 3 is
    // accepted, while 2 or -1 throw.
    if (size() > maxSize)
    {
      throw new OrderCacheSizeOutOfBoundException(size(), maxSize);
    }

    maximumSize = maxSize;
  }
}
