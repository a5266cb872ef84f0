/*
 * In-memory test double for OrderBuffer whose "database" is a plain list filled through
 * addDbOrder. The id and trueid existence checks and loadFromDatabase answer from that list by
 * linear scans. Creating one installs it as OrderBuffer.instance, so code reading that static
 * works against this list. GC, fast-exists and memory hooks do nothing, order locks are always
 * granted, syncing only logs, and the other operations throw UnsupportedOperationException.
 */
package com.selsavio.data;

import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrdersExist;
import com.selsavio.orders.SearchSet;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * OrderBuffer backed by an in-memory list of "db" orders.
 * Most operations are not supported and throw UnsupportedOperationException.
 */
public class MockOrderBuffer extends OrderBuffer {
	
	private static final Logger trace = Logger.getLogger("trace");
	private ArrayList<Order> dbOrders;
	
	public MockOrderBuffer() {
		// Each new mock replaces any previously installed instance, so a test must construct it
		// before the code under test reads OrderBuffer.instance.
		OrderBuffer.instance = this;
		this.dbOrders = new ArrayList<Order>();
	}
	
    @Override
    protected void initializeGC() {}

	@Override
	protected void resetFastExists() {}
	
	public void addDbOrder(Order o) {
		this.dbOrders.add(o);
	}

	@Override
	public boolean orderExistsWithId(String id) {
		return getDbOrderById(id) != null;
	}
	
	/**
	 * Linear search for order with the specified Id in the "db"
	 */
	private Order getDbOrderById(String id) {
		Order o;
		for(int i = 0; i < dbOrders.size(); i++) {
			o = dbOrders.get(i);
			// Calling equals on the argument means a null id throws NullPointerException; with
			// duplicate ids the earliest added order wins.
			if(id.equals(o.getId())) {
				return o;
			}
		}
		return null;
	}

	@Override
	protected boolean orderExistsWithTrueid(long trueid) {
		return getDbOrderByTrueId(trueid) != null;
	}
	
	/**
	 * Linear search for order with the specified trueId in the "db"
	 */
	private Order getDbOrderByTrueId(long trueid) {
		Order o;
		for(int i = 0; i < dbOrders.size(); i++) {
			o = dbOrders.get(i);
			// With duplicate trueids the first order added is returned.
			if(o.getTrueIdLong() == trueid) {
				return o;
			}
		}
		return null;
	}

	@Override
	protected void manageMemoryUsage(int keepTopX, boolean urgent) {
		return;
	}

	/**
	 * Return the "db" orders whose trueIds are in the given list
	 */
	@Override
	protected OrderCollection loadFromDatabase(ArrayList<Long> needToLoad) {
		Order found;
		OrderCollection c = new OrderCollection();
		// Each Long is unboxed for the lookup, so a null entry throws NullPointerException. Ids
		// with no stored order are skipped: asking for [5, 9] when only 5 was added yields a
		// one-order collection.
		for(Long id : needToLoad) {
			found = getDbOrderByTrueId(id);
			if(found != null) {
				c.addOrder(found);
			}
		}
		return c;
	}

	// operations not implemented ---------------------------------------------
	
	@Override
	public long[] getOrderIds(SearchSet searchSet) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void syncDirectOrderNow(Order o) {
		// Nothing is stored; the call only logs at INFO on the "trace" logger.
		trace.info("Syncing order " + o + " to database ");
	}

	@Override
	public ArrayList<Order> getOrders(SearchSet ss) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Order getTapeLock(long trueid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void releaseTapeLock(long trueid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void safeReleaseTapeLock(long trueid) {
		throw new UnsupportedOperationException();
	}

	
	@Override
	public void deleteOrders(long[] ids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getLockedOrderCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean tryGetOrderLock(Order o) {
		// Always grants the lock, so callers never take their lock-failure path.
		return true;
	}

	@Override
	public boolean orderExistsWithId(String id, String namespace) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getCacheHitCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getFlushedOrderCount() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public long getCacheMissCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteOrderWithId(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteOrderWithId(String id, String namespace) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Long saveOrder(Order o, boolean overwrite) throws OrdersExist {
		throw new UnsupportedOperationException();
	}

	@Override
	public long[] filterOrders(long[] base, SearchSet criteria) {
		throw new UnsupportedOperationException();
	}

}
