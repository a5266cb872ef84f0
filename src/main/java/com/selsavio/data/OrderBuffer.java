package com.selsavio.data;

import com.selsavio.db.Database;
import com.selsavio.db.UnknownDatabase;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderBufferChangedEvent;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderSavedEvent;
import com.selsavio.model.ModelBuffer;
import com.selsavio.model.OrderPeer;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.InvalidOrderData;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrdersExist;
import com.selsavio.orders.SearchSet;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.SUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class OrderBuffer extends ModelBuffer {
	
	private static Logger log = Logger.getLogger(OrderBuffer.class);
	private static final Logger trace = Logger.getLogger("trace");

	/**
	 * The where clause "1" matches every row, so copies of this set must add their namespace and
	 * id conditions themselves.
	 */
	public static final SearchSet SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES = new SearchSet("orders", "1");
	/**
	 * Every set below is limited to namespace '', the default namespace used by the
	 * single-argument id methods.
	 */
	public static final SearchSet SEARCH_SET_ALL_ORDERS = new SearchSet("orders", "(namespace = '')");
	public static final SearchSet SEARCH_SET_ALL_ORDERS_UNARCHIVED = new SearchSet("orders", String.format("(archived = %d) AND %s", 0, "(namespace = '')"));
	/**
	 * truestatus is a bit set: the names pair bit 1 with shipped and bit 2 with to-ship.
	 */
	public static final SearchSet SEARCH_SET_SHIPPED_UNARCHIVED = new SearchSet("orders", String.format("(truestatus & %d != 0) AND (archived = %d) AND (namespace = '')", 1, 0));
	public static final SearchSet SEARCH_SET_TOSHIP = new SearchSet("orders", String.format("(truestatus & %d != 0) AND (namespace = '')", 2));
	public static final SearchSet SEARCH_SET_SHIPPED = new SearchSet("orders", String.format("(truestatus & %d != 0) AND (namespace = '')", 1));
	public static final SearchSet SEARCH_SET_NOT_SHIPPED = new SearchSet("orders", String.format("(truestatus & %d = 0) AND (namespace = '')", 1));
	public static final SearchSet SEARCH_SET_TO_SHIP_NOT_SHIPPED = new SearchSet("orders", String.format("(truestatus & %d != 0) AND (truestatus & %d = 0) AND (namespace = '')", 2, 1));
	public static final SearchSet SEARCH_SET_ALL_ORDERS_ARCHIVED = new SearchSet("orders", String.format("(archived = %d) AND %s", 1, "(namespace = '')"));
	
	/**
	 * Mask 3 covers both bits, so this matches orders with neither the shipped nor the to-ship bit
	 * set.
	 */
	public static final SearchSet SEARCH_SET_NOT_SHIPPED_NOT_TO_SHIP = new SearchSet("orders", String.format("(truestatus & %d = 0) AND (namespace = '')", 3));
	
	/**
	 * The buffer is never trimmed below max(keepTopX, 50) entries; this is also the map's initial
	 * capacity.
	 */
	private static final int DROP_MINIMUM_SIZE = 50;
	/**
	 * Fraction of maxMemory in use above which eviction runs even with fewer than
	 * DROP_MAXIMUM_SIZE entries.
	 */
	private static final float DROP_MEMORY_THRESHOLD = 0.40f;
	/**
	 * At 1000 or more entries, eviction runs whatever the memory use.
	 */
	private static final float DROP_MAXIMUM_SIZE = 1000;

	// How many orders to drop from the buffer when memory usage is too high
	private final int STEP_SIZE = 300;
	/**
	 * A step smaller than this is skipped: with minimum 50 and 60 entries, only 10 could go, so
	 * none are dropped.
	 */
	private final int STEP_MINIMUM = 15;
	
	// Interval of the garbage collection timer in milliseconds
	private static final int GC_DELAY = 1000;

	// Order collection stored by TrueId
	private final LinkedHashMap<Long,Order> liveOrderCollection;
	
	// Order locks stored by TrueId
  private final HashMap<Long, ReentrantLock> orderLocks;
  
  // Orders currently being loaded from the database, stored by TrueId
  private final HashMap<Long, Boolean> ordersLoading;
  
  // Only 1 order should be inserted at a time
  private final ReentrantLock insertLock = new ReentrantLock();
  
  // Total number of orders flushed (resets after access)
  private long flushedOrderCount;
  
  // Hits and misses for cache (resets after access)
  private long cacheHits;
  private long cacheMisses;
  
  /**
   * Handler for order changed and order saved events; the events are currently ignored.
   */
  public void handleOrderChanged(Object source) {
    Event e = (Event)source;
    if (e == null || e.getSource() == null || !(e.getSource() instanceof Long)) {
      return;
    }
  }

	// Buffer for fast order exists statements.
	private PreparedStatement fastExistsPS;
	
	protected OrderBuffer() {
		// accessOrder true: iteration runs from least to most recently read or inserted, so
		// dropCachedOrders evicts the oldest first. get and put reorder entries; containsKey does
		// not.
		liveOrderCollection = new LinkedHashMap<Long,Order>(DROP_MINIMUM_SIZE, 0.75f, true);
		orderLocks = new HashMap<Long, ReentrantLock>();
		ordersLoading = new HashMap<Long, Boolean>();
		resetFastExists();
		initializeGC();
		// Handlers are bound by the method name string, so renaming handleOrderChanged means
		// changing these calls.
		EventManager.addHandler(OrderSavedEvent.class, this, "handleOrderChanged");
		EventManager.addHandler(OrderChangedEvent.class, this, "handleOrderChanged");
	}

	/**
	 * Initialize the garbage collection thread.
	 */
	protected void initializeGC() {
		// Daemon thread, so it does not keep the JVM alive. Each tick makes one non-urgent
		// attempt, dropping at most STEP_SIZE orders.
		Timer gcTimer = new Timer("OrderBuffer Garbage Collector", true);
		gcTimer.schedule(new TimerTask() {
			public void run() {
				manageMemoryUsage(DROP_MINIMUM_SIZE, false); 
			}
		}, GC_DELAY, GC_DELAY);
	}

	protected void resetFastExists() {
		try { 
			if (fastExistsPS != null) {
				// Closes the connection behind the previous statement, so one dedicated connection
				// stays open.
				Database.safeClose(fastExistsPS.getConnection());
			}
			Connection fastExistConnection = Database.getInstance().getConnection();
			fastExistsPS = fastExistConnection.prepareStatement("SELECT COUNT(*) FROM orders WHERE trueid=?");
		} catch (SQLException e) {
			AssertionError ae = new AssertionError("Unable to connect to database.");
			ae.initCause(e);
			throw ae;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (fastExistsPS != null) {
			Database.safeClose(fastExistsPS.getConnection());
		}
	}

	
	protected static OrderBuffer instance = null;
	
	/**
	 * Lazy singleton. The first call also starts the eviction timer, opens a connection and
	 * registers event handlers.
	 */
	public static synchronized OrderBuffer getInstance() {
		if (instance == null) {
			instance = new OrderBuffer();
		}
		return instance;
	}

	public static synchronized void destroy() {
		// Only the reference is cleared; the next getInstance builds a new buffer with its own
		// timer and connection.
		instance = null;
	}
	
	public ArrayList<Order> getOrders(SearchSet ss) {
		return getOrdersByPK(getOrderIds(ss));
	}
	
	/**
	 * Return an array of trueids that match the given SearchSet.
	 */
	public long[] getOrderIds(SearchSet searchSet)  {
		try {
			ArrayList<Long> ids = OrderPeer.selectPKs(searchSet);
			long[] orderIds = new long[ids.size()];
			int i=0;
			for (Long id: ids) {
				orderIds[i++]=id;
			}
			return orderIds;
		} catch (SQLException e) {
			AssertionError ae = new AssertionError("Database access error.");
			ae.initCause(e);
			throw ae;
		}
	}
	
	
	public Order getOrderByPK(long trueid) {
		ArrayList<Order> rs = getOrdersByPK(new long[] {trueid});
		// Empty when no order with that trueid exists in the database.
		if (rs.size() < 1) {
			return null;
		} else {
			return rs.get(0);
		}
	}

	public boolean isLoadedOrderByPK(long trueid) {
		// containsKey leaves the access order alone, so this check does not protect the order from
		// eviction.
		return liveOrderCollection.containsKey(trueid);
	}

	/**
	 * Ids without a database row are left out, so the result can be shorter than the input. Hits
	 * come first and loaded orders after. Only one thread loads a given id at a time; other
	 * threads wait on this monitor.
	 */
	private ArrayList<Order> getOrdersByPK(long[] trueids) {
		// Get the orders that are cached in the buffer
		ArrayList<Order> result = new ArrayList<Order>();
		ArrayList<Long> needToLoad = new ArrayList<Long>();
		synchronized (this) {
			// Check our buffer for the requested order id & add to order list
			for (long id: trueids) {
				if (liveOrderCollection.containsKey(id)) {
					this.cacheHits++;
					result.add(liveOrderCollection.get(id));
				} else if (this.orderExistsWithTrueid(id)) {
					this.cacheMisses++;
					needToLoad.add(id);
				}
			}
			if (needToLoad.size() == 0) {
				return result;
			}
			// Evicts before loading, keeping at least as many entries as the hits just read, which
			// now sit at the newest end. With 3 hits, the minimum is max(3, 50) = 50.
			manageMemoryUsage(result.size(), true); 

			while (true) {
				boolean atLeastOne = false;
				// If another thread has claimed any requested id, wait() gives up the monitor
				// until that load's notifyAll.
				for (long id: needToLoad) {
					if (!ordersLoading.containsKey(id)) {
						continue;
					}
					atLeastOne = true;
					try {
						wait();
					} catch (InterruptedException e) {
						// ignored
					}
					// After one wait the whole list is scanned again, because several loads may
					// have finished.
					break;
				}

				// pick up orders another thread finished loading while we waited
				if (atLeastOne) {
					for (int i=0; i<needToLoad.size(); i++) {
						long id = needToLoad.get(i);
						if (liveOrderCollection.containsKey(id)) {
							this.cacheHits++;
							result.add(liveOrderCollection.get(id));
							// Removes by index and steps back so the next id is not skipped.
							needToLoad.remove(i);
							i--;
						}
					}

					if (needToLoad.size() == 0) {
						return result;
					}
				}

				if (!atLeastOne) {
					// No requested id is loading elsewhere, so all of them are claimed before
					// leaving the monitor. Other threads then wait for this load instead of
					// repeating it.
					for (long id: needToLoad) {
						ordersLoading.put(id, true);
					}
					break;
				}
			}
		}
		
		// Database I/O runs outside the monitor, so other threads can use the buffer meanwhile.
		try {
		OrderCollection allLoaded = loadFromDatabase(needToLoad);
		synchronized (this) {
			for (Order loaded : allLoaded) {
				// Another thread may have buffered this trueid during the load, e.g. through
				// saveOrder. That instance is used so each trueid maps to one Order object.
				if (liveOrderCollection.containsKey(loaded.getTrueIdLong())) {
					result.add(liveOrderCollection.get(loaded.getTrueIdLong()));
				} else {
					try {
						buffer(loaded);
					} catch (AlreadyBufferedException e) {
						AssertionError ae = new AssertionError("Order buffered twice.");
						ae.initCause(e);
						throw ae;
					}
					result.add(loaded);
				}
				
				// last step, this order is no longer loading
				ordersLoading.remove(loaded.getTrueIdLong());
			}
			
			notifyAll();
		}
		} finally {
			synchronized (this) {
				// Claims left by a failed load or by ids missing from the result are released too.
				for (long id: needToLoad) {
					ordersLoading.remove(id);
				}
				notifyAll();
			}
		}
		return result;
	}

	protected OrderCollection loadFromDatabase(ArrayList<Long> needToLoad) {
		// Every checked failure becomes an AssertionError, so buffer callers never handle database
		// exceptions.
		try {
			DatabaseOrderCollection loader = new DatabaseOrderCollection();
			int[] intIds = new int[needToLoad.size()];
			int i=0;
			for (Long id: needToLoad) {
				intIds[i++] = id.intValue();
			}
			loader.populateByPK(intIds);
			return loader;
		} catch (UnknownDatabase e) {
			AssertionError ae = new AssertionError("Database access error.");
			ae.initCause(e);
			throw ae;
		} catch (OrdersExist e) {
			AssertionError ae = new AssertionError("Unexpected OrdersExist error.");
			ae.initCause(e);
			throw ae;    
		} catch (InvalidOrderData e) {
			AssertionError ae = new AssertionError("Database error.");
			ae.initCause(e);
			throw ae;    
		} catch (SQLException e) {
			AssertionError ae = new AssertionError("Database access error.");
			ae.initCause(e);
			throw ae;
		}
	}
	
	private class AlreadyBufferedException extends Exception { };

	/**
	 * Buffer the given order and assign its buffer property to this buffer, adding
	 * it to the liveOrderCollection.
	 * @param o
	 */
	private synchronized void buffer(Order o) throws AlreadyBufferedException {
		// One instance per trueid: a different object with the same trueid is rejected, not
		// swapped in.
		if (this.liveOrderCollection.containsKey(o.getTrueIdLong())) {
			throw new AlreadyBufferedException();
		} else {
			o.setBuffer(this);
			this.liveOrderCollection.put(o.getTrueIdLong(), o);
		}
	}

	/**
	 * Evicts while size > max(keepTopX, 50) and either size ≥ 1000 or memory use is above 40%. A
	 * step drops min(300, size − minimum). Non-urgent calls take at most one step; urgent calls
	 * repeat and run System.gc after steps taken under memory pressure. Example: 1200 entries and
	 * minimum 50 leave 900, so an urgent call stops unless memory stays high.
	 */
	protected synchronized void manageMemoryUsage(int keepTopX, boolean urgent) {
		int minimum = Math.max(keepTopX, DROP_MINIMUM_SIZE);
		// Drop orders while the buffer is larger than the minimum
		while (this.liveOrderCollection.size() > minimum) {
			boolean memoryThreshold = isMemoryUsageAboveThreshold();
			if (this.liveOrderCollection.size() < DROP_MAXIMUM_SIZE && !memoryThreshold) {
				return;
			}

			int toDrop = Math.min(STEP_SIZE, 
					this.liveOrderCollection.size() - minimum);
			if (toDrop < STEP_MINIMUM) {
				return;
			}

			dropCachedOrders(toDrop);

			if (!urgent) {
				return;
			} else if (memoryThreshold) {
				System.gc();
			}
		}
	}

	private void dropCachedOrders(int toDrop) throws AssertionError {
		// Starts at the least recently used order. Locked orders and orders being loaded are
		// skipped and stay buffered.
		Iterator<Order> i = this.liveOrderCollection.values().iterator();
		while (i.hasNext()) {
			Order o = i.next();
			ReentrantLock lock = null;
			if (orderLocks.containsKey(o.getTrueIdLong())) {
				lock = orderLocks.get(o.getTrueIdLong());
				if (lock.isLocked()) {
					continue;
				}
			}
			if (ordersLoading.containsKey(o.getTrueIdLong())) {
				continue;
			}
			// Dropping a dirty order would lose its unsaved changes, so eviction stops with an
			// error instead.
			if (o.isDirty()) {
				AssertionError ae = new AssertionError("Automatic order save failed.");
				trace.info("Order save failed for " + o + ", " + o.getTrueIdLong());
				throw ae;
			}
			i.remove();

			// Only removed entries count; skipped ones do not use up the quota.
			if (--toDrop == 0) {
				break;
			}
		}
	}

	private boolean isMemoryUsageAboveThreshold() {
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		long max = Runtime.getRuntime().maxMemory();
		// Used heap over maximum heap. With max 1024 MB, total 600 MB and free 150 MB: 450/1024 ≈
		// 0.44, which is above 0.40.
		double partUsed = (double)(total-free) / max;
		return partUsed > DROP_MEMORY_THRESHOLD;
	}
	
	private synchronized boolean isBuffered(final Order o) {
		if (!o.getTrueId().isSet()) {
			return false;
		}
		// Identity, not equality: another Order object with the same trueid does not count as
		// buffered.
		return this.liveOrderCollection.get(o.getTrueIdLong()) == o;
	}

	public synchronized boolean isDirty() {
		for (Order o: this.liveOrderCollection.values()) {
			if (o.isDirty()) {
				return true;
			}
		}
		return false;
	}

  public void getOrderLock(final Order o) {
    if (o.getBuffer() != this) {
      throw new IllegalArgumentException("Order does not belong to this buffer.");
    }
    
    // Blocks until the lock is free. The lock is reentrant, so a thread already holding it only
    // raises the hold count.
    ReentrantLock lock = this.lockAndGetOrderLockVirtual(o.getTrueIdLong(), false);
    
    // buffer the order if it isn't already
    if (!isBuffered(o)) {
      try {
        buffer(o);
      } catch (AlreadyBufferedException e) {
        if (!isBuffered(o)) {
          lock.unlock();
          throw new IllegalArgumentException("Another order object with this trueid is buffered.");
        }
      }
    }
    
    o.setLock(lock);
  }
  
  /**
   * Tries to get the order lock by just trying to get the lock and returning immediately if
   * it is not available.
   */
	public boolean tryGetOrderLock(final Order o) {
		if (o.getBuffer() != this) {
			throw new IllegalArgumentException("Order does not belong to this buffer.");
		}
		
		ReentrantLock lock = this.lockAndGetOrderLockVirtual(o.getTrueIdLong(), true);
		
		// null means another thread holds the lock; nothing is buffered or set then.
		if (lock == null) {
			return false;
		}

		if (!isBuffered(o)) {
			try {
				buffer(o);
			} catch (AlreadyBufferedException e) {
				if (!isBuffered(o)) {
					lock.unlock();
					throw new IllegalArgumentException("Another order object with this trueid is buffered.");
				}
			}
		}

		o.setLock(lock);
		
		return true;
	}

	private ReentrantLock lockAndGetOrderLockVirtual(final Long trueid, boolean tryOnly) {
		ReentrantLock lock = null;
		synchronized (this) { // guards the lock store
			// The lock map changes only under the monitor, so two threads never get different
			// locks for one trueid.
			if (!this.orderLocks.containsKey(trueid)) {
				this.orderLocks.put(trueid, new ReentrantLock(false)); // create new lock if one doesn't already exist in store
			}
			lock = this.orderLocks.get(trueid); // get lock from store
		}
		// Locking happens outside the monitor, so a thread blocked here does not hold the monitor
		// the lock holder needs to release.
		if (tryOnly) {
			if (lock.tryLock()) {
				return lock;
			} else {
			  return null;
			}
		} else {
		  lock.lock();
		  return lock;
		}
  }

	public synchronized void releaseOrderLock(final Order o) {
		if (!isBuffered(o)) {
			throw new IllegalArgumentException("Unable to unlock unbuffered order.");
		}
		releaseOrderLockVirtual(o.getTrueIdLong(), false);
	}
	
	private synchronized void releaseOrderLockVirtual(Long trueid, boolean clearDirty) {
		if (!this.orderLocks.containsKey(trueid)) {
			throw new IllegalArgumentException("Lock was never created for the specified order.");
		}

		ReentrantLock lock = this.orderLocks.get(trueid);
		if (!lock.isHeldByCurrentThread()) {
			throw new IllegalStateException("Current thread does not hold a lock.");
		}
		
		// Only the outermost release saves or clears the dirty bit and detaches the lock; inner
		// releases just unlock.
		boolean orderSaved = false;
		if (lock.getHoldCount() == 1) { // don't do anything with locks that are held more than once
			Order o = this.liveOrderCollection.get(trueid);
			if (o != null && o.isDirty()) {
				if (clearDirty) { // just clear the dirty bit instead of saving
					o.setDirty(false);
				} else {
					syncDirectOrderNow(o);
					this.flushedOrderCount++;
					orderSaved = true;
				}
				o.setLock(null);
			} else if (o != null) {
				o.setLock(null);
			}
		}
		lock.unlock();
		// The event is sent after unlocking, and only if a save happened.
		if (orderSaved) {
			EventManager.sendEvent(new OrderChangedEvent(trueid));
		}
	}

	protected void syncDirectOrderNow(Order o) {
		OrderPeer.syncDirectOrderNow(o);
	}

	/**
	 * Acquires the lock for the given trueid, waiting if necessary.
	 * Returns the buffered order with that lock set, or null if the order
	 * isn't buffered (the lock is still held in that case).
	 */
	public Order getTapeLock(final long trueid) {
		ReentrantLock lock = this.lockAndGetOrderLockVirtual(trueid, false); // guarantee lock
		Order o;
		synchronized (this) {
			o = this.liveOrderCollection.get(trueid);	// fetch if it is already in memory
		}
		if (o != null) {
			o.setLock(lock);
			return o;
		} else {
			return null;
		}
	}
	
	/**
	 * Releases a lock taken with getTapeLock without saving the order;
	 * its dirty bit is cleared instead. Sends an OrderChangedEvent afterwards.
	 * 
	 * Throws a IllegalStateException if the current thread doesn't hold a lock.
	 */
	public synchronized void releaseTapeLock(final long trueid) {
		releaseOrderLockVirtual(trueid, true); // release the lock and clear the dirty bit
		EventManager.sendEvent(new OrderChangedEvent(trueid)); // let whomever know there is a change
	}
	
	/**
	 * Guarantees that the order is safely unlocked, unlike releaseTapeLock
	 * which can throw a IllegalStateException if the thread never had a lock.
	 */
	public synchronized void safeReleaseTapeLock(final long trueid) {
		// Checking first avoids the IllegalStateException from releaseOrderLockVirtual. Anything
		// else thrown while releasing is logged, not rethrown.
		ReentrantLock lock = this.orderLocks.get(trueid);
		if (lock != null && lock.isHeldByCurrentThread()) {
			try {
				releaseTapeLock(trueid);
			} catch (Exception e) {
			  log.error(e,e);
			}
		}
	}
	
	/**
	 * Deletes the given orders, removes them from the orderbuffer and sends a OrderBufferChangedEvent.
	 * Use this instead of OrderPeer to keep the orderbuffer in sync.
	 */
	public void deleteOrders(long[] ids) {
	  ArrayList<ReentrantLock> heldLocks = new ArrayList<ReentrantLock>();
	  for (long id: ids) {
      Order o;
      synchronized (this) {
        o = this.liveOrderCollection.get(id);
      }
      if (o != null) {
        // Each buffered order is locked first. These calls may block, but not while this thread
        // holds the buffer monitor.
        this.getOrderLock(o);
        synchronized (this) {
          heldLocks.add(this.orderLocks.get(id));
        }
      }
    }
		OrderPeer.deleteOrders(ids);
		synchronized (this) {
			for (long id: ids) {
				if (this.liveOrderCollection.containsKey(id)) {
					this.liveOrderCollection.remove(id);
					// The lock objects are removed while this thread still holds them; a later request
					// for the same trueid creates a new lock.
					this.orderLocks.remove(id);
				}
			}
			for (ReentrantLock lock: heldLocks) {
				lock.unlock();
			}
			// The empty array means nothing was added. All given ids are reported removed, including
			// ones never buffered.
			EventManager.sendEvent(new OrderBufferChangedEvent(this, new long[0], ids));
		}
	}

	public boolean orderIsDirty(long id) {
		Order o = this.liveOrderCollection.get(id);
		if (o == null) {
			return false;
		}
		return o.isDirty();
	}
	
	// *********************************************************************
	// Methods that mimic the OrderCollection object but use the orderbuffer
	// *********************************************************************
	
	/**
	 * Checks if an order with the given id exists in the default namespace.
	 * Checks using the order id, not the trueid!
	 */
	public boolean orderExistsWithId(String cribManagerId) {
		return orderExistsWithId(cribManagerId, "");
	}
	
	/**
	 * Check if an order exists with the given id in a specific namespace, note
	 * that this does not check for duplicates for all namespaces!
	 */
	public boolean orderExistsWithId(String cribManagerId, String namespace) {
		// Starting from the all-namespaces set makes the namespace a bound parameter; parameters
		// bind as namespace, then id.
		SearchSet ss = SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES.copy();
		ArrayList<Object> params  = new ArrayList<Object>();
		params.add(namespace);
		params.add(cribManagerId);
		ss.addHorizontalAndSet("((namespace = ?) AND (id = ?))", params);
		return getOrderIds(ss).length > 0;
	}
	
	/**
	 * Checks to see if an order with the specified trueid exists in the database.
	 * Uses a prepared statement to speed up queries to this function.
	 */
	protected boolean orderExistsWithTrueid(long trueid) {
		try {
			// The statement and its connection are shared, so uses are serialized on the
			// statement.
			synchronized (this.fastExistsPS) {
			  try {
          // If the rollback or bind fails, a new connection and statement are made and the id is
          // bound once more. A second failure becomes an AssertionError.
          this.fastExistsPS.getConnection().rollback();
          this.fastExistsPS.setLong(1, trueid);
        } catch (SQLException e) {
          resetFastExists();
          this.fastExistsPS.setLong(1, trueid);
        }
  			ResultSet rs = fastExistsPS.executeQuery();
  			try {
    			if (rs.next()) {
    				int count = rs.getInt(1);
    				return (count > 0);
    			} else {
    				return false;
    			}
  			} finally {
  				Database.safeClose(rs);
  				// End the read: on SQLite an open read keeps other connections from committing.
  				this.fastExistsPS.getConnection().rollback();
  			}
			}
		} catch (SQLException e) {
			AssertionError ae = new AssertionError("Unable to query database.");
			ae.initCause(e);
			throw ae;
		}
	}

	public long getCachedOrderCount() {
		return this.liveOrderCollection.size();
	}

	public long getLockedOrderCount() {
		long lockedOrderCount = 0;
		ReentrantLock locks [] = orderLocks.values().toArray(new ReentrantLock[0]);
		for (int i=0; i<locks.length; i++)  {
			ReentrantLock lock = locks[i];
			if (lock.isLocked()) {
				lockedOrderCount++;
			}
		}
		return lockedOrderCount;
	}
	
	/**
	 * Reset and get the number of orders that were flushed
	 * since the last call.
	 */
	public synchronized long getFlushedOrderCount() {
		// Reading and resetting happen under the same monitor as the increment, so no flush is
		// lost or counted twice.
		long c = flushedOrderCount;
		flushedOrderCount = 0;
		return c;
	}
	/**
	 * Reset and get cache hit count.
	 */
	public long getCacheHitCount() {
		long c = this.cacheHits;
		this.cacheHits = 0;
		return c;
	}
	/**
	 * Reset and get cache miss count.
	 */
	public long getCacheMissCount() {
		long c = this.cacheMisses;
		this.cacheMisses = 0;
		return c;
	}

	/**
	 * Deletes all orders with the given id in the default namespace.
	 */
  public void deleteOrderWithId(String cribManagerId) {
    deleteOrderWithId(cribManagerId, "");
  }
  
  public void deleteOrderWithId(String cribManagerId, String namespace) {
    SearchSet ss = SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES.copy();
    final ArrayList<Object> params  = new ArrayList<Object>();
    params.add(namespace);
    params.add(cribManagerId);
    ss.addHorizontalAndSet("(namespace = ?) AND (id = ?)", params);
    deleteOrders(getOrderIds(ss));
  }
  
  /**
   * Inserts this order into the database and buffers it. If overwrite is set,
   * existing orders with the same id and namespace are deleted first.
   * @param o
   * @return The new trueid for this order record
   */
  public Long saveOrder(final Order o, boolean overwrite) throws OrdersExist {
    // Makes the exists check, delete and insert atomic across saveOrder calls, so two saves of the
    // same id and namespace cannot interleave.
    insertLock.lock();
    final long id;
    try {
      if (overwrite && orderExistsWithId(o.getId(), o.getNamespace())) {
        deleteOrderWithId(o.getId(), o.getNamespace());
      }
      id = OrderPeer.saveOrder(o);
      
      try {
        buffer(o);
      } catch (AlreadyBufferedException abe) {
        // ignored
      }
    } finally {
      insertLock.unlock();
    }
    
    return id;
  }
	
	public long [] filterOrders(final long [] base, final SearchSet criteria) {
		// The criteria are copied so the caller's set stays unchanged; the result is the subset of
		// base that matches, and the subset of no ids is none.
		if (base.length == 0) return new long[0];
		final SearchSet searchWithIn = criteria.copy();
		searchWithIn.addHorizontalAndSet(String.format("trueid IN (%s)", SUtility.join(base,",")));
		return getOrderIds(searchWithIn);
	}
	
	private void devClearCache() {
	  // Integer.MAX_VALUE never counts down to zero here, so every unlocked, non-loading, clean
	  // order is dropped.
	  dropCachedOrders(Integer.MAX_VALUE);
	  // refresh the orders table as well
	  OrdersController.getInstance().getModel().fireTableDataChanged();
	}
}
