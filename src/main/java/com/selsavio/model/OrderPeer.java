/*
 * Runs the order-level database work for the application: reading order ids and counts through a
 * SearchSet, saving, deleting, archiving and unarchiving orders, and counting orders waiting to
 * ship. Every method is static and takes its own connection from the Database singleton, closing
 * it before returning. Saving goes through DatabaseOrderCollection, and saveOrder then broadcasts
 * new-order events through EventManager. Archiving and unarchiving run on an SProgressThread
 * behind an SProgressDialog, and they keep OrderBuffer's in-memory orders in step with the
 * database by holding each order's tape lock while it changes.
 */
package com.selsavio.model;

import com.selsavio.base.MainFrame;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.Database;
import com.selsavio.events.EventManager;
import com.selsavio.events.NewOrdersInAnyNamespaceEvent;
import com.selsavio.events.NewOrdersInDefaultNamespaceEvent;
import com.selsavio.events.NewOrdersInShadowNamespaceEvent;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrdersExist;
import com.selsavio.orders.SearchIterator;
import com.selsavio.orders.SearchSet;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Random;

import net.wireload.swtcallback.Callback;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class OrderPeer {
	private static Logger log = Logger.getLogger(OrderPeer.class);
	private static final Logger trace = Logger.getLogger("trace");
	/**
	 * Upper bound for deadlock retries in syncDirectOrderNow; with the check there, an order is
	 * saved at most 16 times before the error is thrown.
	 */
	private static int MAX_SAVE_ATTEMPTS = 15;

	/**
	 * Returns the trueid of every order the search set matches, in result order. A null search set
	 * is rejected before any connection is opened.
	 */
	public static ArrayList<Long> selectPKs(SearchSet ss) throws SQLException {
		if (ss == null) throw new IllegalArgumentException("Search set can't be null.");

		long t = System.currentTimeMillis();
		String action = "SELECT orders.trueid";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = Database.getInstance().getConnection();

			ps = ss.prepareStatement(c, action);
			ArrayList<Long> trueids = new ArrayList<Long>(5000);
			
			// Rows are fetched from the driver 5000 at a time, which matches the list's starting
			// capacity.
			ps.setFetchSize(5000);
			rs = ps.executeQuery();

			String query = ss.getQuery(action);
			SUtility.multiTock(t, 2, "OrderPeer.selectPKs - executeQuery('" + StringUtils.abbreviateMiddle(query, "...", 160) + "')");

			while(rs.next()) {
				long id = rs.getLong(1);
				trueids.add(id);
			}
			rs.close();

			return trueids;
		} catch (SQLException e) {
			// The query text is attached as the cause and also logged, so the failing SQL shows up
			// in the log and in the stack trace.
			e.initCause(new SQLException("Failed query: " + ss.getQuery(action)));
			log.error("Query failed: " + ss.getQuery(action));
			throw(e);
		} finally {
			Database.safeClose(rs);
			Database.safeClose(ps);
			Database.safeClose(c);
		}
	}
	
	/**
	 * Runs the search as SELECT COUNT(*) and reads the single value from the first row the
	 * iterator returns.
	 */
	public static int count(SearchSet ss) throws SQLException {
		if (ss == null) throw new IllegalArgumentException("Search set can't be null.");
		
		Connection c = null;
		try {
			c = Database.getInstance().getConnection();
			
			SearchIterator si = ss.executeQuery(c, "SELECT COUNT(*)");
			ResultSet rs = si.next();
			return rs.getInt(1);
		} finally {
			Database.safeClose(c);
		}
	}
	
	/**
	 * Saves one order at once. Because the method is static and synchronized, saves made through
	 * it never overlap. Any failure ends up as an AssertionError.
	 */
	public static synchronized void syncDirectOrderNow(Order o) {
		long t1 = System.currentTimeMillis();
		try {
			DatabaseOrderCollection saveCollection = new DatabaseOrderCollection();

			saveCollection.addOrder(o);

			int attempt = 0;
			while(true) {
				try {
					saveCollection.save(false);
					break;
				} catch(SQLException e) {
					// Only errors whose message starts with "Deadlock found" are retried. With
					// attempt counting 0 through 15, the sixteenth failed save has attempt 15 >=
					// 15, so it is thrown.
					if (!e.getMessage().startsWith("Deadlock found") || attempt >= MAX_SAVE_ATTEMPTS)
					{
						throw e;
					}
					
					trace.info("Retrying after deadlock " + attempt);
					// Pauses 0, 1 or 2 ms, chosen at random, before the next save attempt.
					Thread.sleep(new Random().nextInt(3));

					attempt++;
				}
			}
			
			SUtility.multiTock(t1, "Synced " + o + " (revision: " + o.getRevision() + ") to database");
		} catch(Exception e) {
			// Every failure, including a deadlock that outlasts the retries, is wrapped in an
			// AssertionError instead of being returned as a checked exception.
			AssertionError ae = new AssertionError("Unable to save orders.");
			ae.initCause(e);
			throw(ae);
		}
	}
	
	/**
	 * Narrows each id to int, because DatabaseOrderCollection.deleteOrdersByTrue takes a list of
	 * Integer.
	 */
	public static void deleteOrders(long[] ids) {
		ArrayList<Integer> aIds = new ArrayList<Integer>();
		for(long id : ids) aIds.add((int)id);

		try {
			DatabaseOrderCollection.deleteOrdersByTrue(aIds);
		} catch (SQLException e) {
			AssertionError ae = new AssertionError("Unable to delete orders.");
			ae.initCause(e);
			throw(ae);
		}
	}
	
	/**
	 * Returns {number of distinct orders, number of distinct boxes} for orders whose truestatus
	 * has bit value 2 set and bit value 1 clear.
	 */
	public static int[] getToShipCounts() throws SQLException {
		Database db = Database.getInstance();
		Connection c = db.getConnection();
		
		Statement s = null;
		ResultSet rs = null;
		try {
			s = c.createStatement();
			// The join on boxes leaves out orders that have no box rows.
			// The result set is taken from executeQuery itself: the pool tracks it, and a second
			// handle from getResultSet makes closing the statement fail.
			rs = s.executeQuery("SELECT COUNT(DISTINCT orders.trueid),COUNT(DISTINCT boxes.internalid) FROM orders, boxes WHERE orders.truestatus & 2 != 0 AND orders.truestatus & 1 = 0 AND orders.trueid = boxes.trueid");
			// When the driver returns no result set, both counts are reported as zero.
			if (rs == null) return new int[] {0, 0};
			rs.next();
			return new int[] {rs.getInt(1), rs.getInt(2)};
		} finally {
			Database.safeClose(rs);
			Database.safeClose(s);
			Database.safeClose(c);
		}
	}
	
	/**
	 * Marks the given orders archived, both in the database and on any live copy held in the
	 * buffer. The work runs on a progress thread behind a modal progress dialog.
	 */
	public static void archive(final OrderBuffer buffer, final long[] ids, final Callback callback) {
		SProgressThread st = new SProgressThread() {
			protected int step;
		    
		    @Override
			public void run() {
		    	try {
		    		Database db = Database.getInstance();
		    		Connection c = db.getConnection();
		    		PreparedStatement ps = null;
		    	
		    		try {
		    			ps = c.prepareStatement("UPDATE orders SET archived=1 WHERE trueid=?");
		    		
		    			// For each id, the live order is changed while its tape lock is held and
		    			// the row is updated. All updates are committed together after the loop,
		    			// so a failure partway through commits nothing.
		    			for (step = 0; step < ids.length; step++) {
		    				Order liveOrder = buffer.getTapeLock(ids[step]);
		    				if (liveOrder != null) liveOrder.setArchived(true);

		    				ps.setInt(1, (int)ids[step]);
		    				ps.executeUpdate();
		    				
		    				buffer.releaseTapeLock(ids[step]);
		    			}
		    		
		    			// Commits the whole batch; the tape locks for every order in it are
		    			// already released by this point.
		    			c.commit();
		    		} finally {
		    			Database.safeClose(ps);
		    			Database.safeClose(c);
		    		}
		    	} catch(SQLException e) {
		    		log.error(e, e);
		    		MainFrame.displayErrorDialog("Unable to archive orders.", false);
		    	} finally {
		    		// Runs whether or not an error occurred, releasing any tape lock a failed
		    		// iteration left held. It relies on safeReleaseTapeLock accepting ids whose
		    		// lock was already released.
		    		for (int errIdx = 0; errIdx < ids.length; errIdx++) buffer.safeReleaseTapeLock(ids[errIdx]);
		    	}
		    	
				// The callback also runs after an SQLException, because that exception is caught
				// above and shown as an error dialog.
				if (callback != null) {
					callback.run();
				}
			}

			@Override
			public boolean getFinished() { return false; }

			@Override
			public int getTotalWork() { return ids.length; }

			@Override
			public int getWorkDone() { return step; }

			@Override
			public String getWorkTask() {
				// Once step reaches the last index the label switches to the refresh text. For 3
				// ids, steps 0 and 1 show "Archiving order n out of 3..." and step 2 shows
				// "Refreshing order list...".
				if (step < ids.length-1) return String.format("Archiving order %d out of %d...", getWorkDone(), getTotalWork());
				else return String.format("Refreshing order list...");
			}
		};
		
		SProgressDialog sd = new SProgressDialog("Archiving...", st);
		sd.execute(DoneMethod.DO_NOTHING);
	}

	/**
	 * Mirrors archive, setting archived to 0 and false instead, with the same locking, single
	 * commit and cleanup.
	 */
	public static void unarchive(final OrderBuffer buffer, final long[] ids, final Callback callback) {
		SProgressThread st = new SProgressThread() {
			protected int step;
		    
		    @Override
			public void run() {
		    	try {
		    		Database db = Database.getInstance();
		    		Connection c = db.getConnection();
		    		PreparedStatement ps = null;

		    		try {
		    			ps = c.prepareStatement("UPDATE orders SET archived=0 WHERE trueid=?");
		    		
		    			for (step = 0; step < ids.length; step++) {
		    				Order liveOrder = buffer.getTapeLock(ids[step]);
		    				if (liveOrder != null) liveOrder.setArchived(false);

		    				ps.setInt(1, (int)ids[step]);
		    				ps.executeUpdate();
		    				
		    				buffer.releaseTapeLock(ids[step]);
		    			}
		    		
		    			c.commit();
		    		} finally {
		    			Database.safeClose(ps);
		    			Database.safeClose(c);
		    		}
		    	} catch(SQLException e) {
		    		log.error(e, e);
		    		MainFrame.displayErrorDialog("Unable to unarchive orders.", false);
		    	} finally {
		    		for (int errIdx = 0; errIdx < ids.length; errIdx++) buffer.safeReleaseTapeLock(ids[errIdx]);
		    	}
		    	
				if (callback != null) {
					callback.run();
				}
			}
			
			@Override
			public boolean getFinished() { return false; }
			
			@Override
			public int getTotalWork() { return ids.length; }
			
			@Override
			public int getWorkDone() { return step; }
			
			@Override
			public String getWorkTask() {
				if (step < ids.length-1) return String.format("UnArchiving order %d out of %d...", getWorkDone(), getTotalWork());
				else return String.format("Refreshing order list...");
			}
		};
		
		SProgressDialog sd = new SProgressDialog("UnArchiving...", st);
		sd.execute(DoneMethod.DO_NOTHING);
	}

	/**
	 * Saves one new order, then announces its trueid on the any-namespace event and on either the
	 * default-namespace or the shadow-namespace event, depending on the order. Returns that
	 * trueid.
	 */
	public static long saveOrder(Order order) throws OrdersExist {
		try {
			DatabaseOrderCollection mysqlSaver = new DatabaseOrderCollection();
			mysqlSaver.addOrder(order);
			mysqlSaver.save(false);
			
			long id = order.getTrueIdLong();
			// Inform other windows/dialogs there are new orders
			EventManager.sendEvent(new NewOrdersInAnyNamespaceEvent(null, new long[] { id }));
			if (order.isDefaultNamespace()) {
				EventManager.sendEvent(new NewOrdersInDefaultNamespaceEvent(null, new long[] { id }));
			} else {
				EventManager.sendEvent(new NewOrdersInShadowNamespaceEvent(null, new long[] { id }));
			}
			return id;
		} catch(OrdersExist e) {
			throw e;
		} catch(Exception e) {
			AssertionError ae = new AssertionError("Unable to create new order.");
			ae.initCause(e);
			throw(ae);
		}
	}
}
