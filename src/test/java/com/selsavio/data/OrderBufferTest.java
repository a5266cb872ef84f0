package com.selsavio.data;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.selsavio.base.BackgroundTask;
import com.selsavio.db.Database;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.model.ModelNotLockedError;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrdersExist;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBString;

/**
 * Saving, loading, editing and deleting orders through the order buffer, on the test database.
 */
public class OrderBufferTest extends ReadyShipperTestCase {

	private static Order newOrder(String id) {
		Order o = new Order();
		o.setId(id);
		o.setMessage(new DBString("first"));
		return o;
	}

	/** The order as stored in the database, read past the buffer. */
	private static Order stored(long trueid) throws Exception {
		DatabaseOrderCollection c = new DatabaseOrderCollection();
		c.populateByPK(new int[] { (int) trueid });
		return c.size() == 0 ? null : c.get(0);
	}

	public void testSavedOrderIsLoadedOnceAndSharedByTrueid() throws Exception {
		long trueid = OrderBuffer.getInstance().saveOrder(newOrder("B-1"), false);
		OrderBuffer.destroy();
		OrderBuffer buffer = OrderBuffer.getInstance();
		Order loaded = buffer.getOrderByPK(trueid);
		assertEquals("B-1", loaded.getId());
		assertSame(buffer, loaded.getBuffer());
		assertSame(loaded, buffer.getOrderByPK(trueid));
		assertNull(buffer.getOrderByPK(trueid + 1));
	}

	public void testEditNeedsTheLockAndIsSavedWhenTheOuterLockIsReleased() throws Exception {
		OrderBuffer buffer = OrderBuffer.getInstance();
		Order o = buffer.getOrderByPK(buffer.saveOrder(newOrder("B-2"), false));
		try {
			o.setMessage(new DBString("unlocked"));
			fail();
		} catch (ModelNotLockedError expected) {
		}
		buffer.getOrderLock(o);
		buffer.getOrderLock(o);
		o.setMessage(new DBString("edited"));
		buffer.releaseOrderLock(o);
		assertEquals(new DBString("first"), stored(o.getTrueIdLong()).getMessage());
		buffer.releaseOrderLock(o);
		assertEquals(new DBString("edited"), stored(o.getTrueIdLong()).getMessage());
		assertFalse(o.isDirty());
	}

	public void testTapeLockReleaseDropsTheEditInsteadOfSaving() throws Exception {
		OrderBuffer buffer = OrderBuffer.getInstance();
		long trueid = buffer.saveOrder(newOrder("B-3"), false);
		Order o = buffer.getTapeLock(trueid);
		o.setMessage(new DBString("edited"));
		buffer.releaseTapeLock(trueid);
		assertFalse(o.isDirty());
		assertEquals(new DBString("first"), stored(trueid).getMessage());
		try {
			buffer.releaseTapeLock(trueid);
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	public void testSavingOverAnIdReplacesTheOrderAndDeletingRemovesIt() throws Exception {
		OrderBuffer buffer = OrderBuffer.getInstance();
		long first = buffer.saveOrder(newOrder("B-4"), false);
		try {
			buffer.saveOrder(newOrder("B-4"), false);
			fail();
		} catch (OrdersExist expected) {
		}
		long second = buffer.saveOrder(newOrder("B-4"), true);
		assertNull(buffer.getOrderByPK(first));
		assertNull(stored(first));
		assertNotNull(stored(second));

		buffer.deleteOrderWithId("B-4");
		assertFalse(buffer.orderExistsWithId("B-4"));
		assertNull(buffer.getOrderByPK(second));
	}

	public void testDeletingALockedOrderWaitsForItsRelease() throws Exception {
		final OrderBuffer buffer = OrderBuffer.getInstance();
		final long trueid = buffer.saveOrder(newOrder("B-7"), false);
		final CountDownLatch locked = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		FutureTask<Void> holder = new FutureTask<Void>(new Callable<Void>() {
			public Void call() throws Exception {
				Order o = buffer.getOrderByPK(trueid);
				buffer.getOrderLock(o);
				locked.countDown();
				release.await();
				buffer.releaseOrderLock(o);
				return null;
			}
		});
		FutureTask<Void> delete = new FutureTask<Void>(new Callable<Void>() {
			public Void call() {
				buffer.deleteOrders(new long[] { trueid });
				return null;
			}
		});
		Thread holding = new Thread(holder);
		holding.setDaemon(true);
		holding.start();
		locked.await();
		Thread deleting = new Thread(delete);
		deleting.setDaemon(true);
		deleting.start();
		Thread.sleep(200);
		release.countDown();
		holder.get(10, TimeUnit.SECONDS);
		delete.get(10, TimeUnit.SECONDS);
		assertNull(stored(trueid));
	}

	public void testOrderLockKeepsOtherThreadsOutUntilReleased() throws Exception {
		// The lock tasks work on the order with trueid 456: make that the next key.
		Connection c = Database.getInstance().getConnection();
		try {
			Statement s = c.createStatement();
			s.executeUpdate("INSERT INTO sqlite_sequence(name, seq) VALUES ('orders', 455)");
			s.close();
			c.commit();
		} finally {
			Database.safeClose(c);
		}
		assertEquals(456L, (long) OrderBuffer.getInstance().saveOrder(newOrder("B-5"), false));

		orderLockFlag flag = new orderLockFlag();
		BackgroundTask b = new OrderLockTaskB(this, "Task_B", flag).start();
		BackgroundTask a = new OrderLockTaskA(this, "Task_A", flag).start();
		a.finish();
		b.finish();
		assertEquals(Boolean.TRUE, a.getResult());
		assertEquals(Boolean.TRUE, b.getResult());
	}

	public void testThreadsAskingForAnOrderBeingLoadedWaitForThatLoad() throws Exception {
		final AtomicInteger loads = new AtomicInteger();
		final CountDownLatch loading = new CountDownLatch(1);
		final CountDownLatch finishLoad = new CountDownLatch(1);
		final MockOrderBuffer buffer = new MockOrderBuffer() {
			@Override
			protected OrderCollection loadFromDatabase(ArrayList<Long> needToLoad) {
				loads.incrementAndGet();
				loading.countDown();
				try {
					finishLoad.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				return super.loadFromDatabase(needToLoad);
			}
		};
		Order o = newOrder("B-6");
		o.setTrueId(new DBInt(6));
		buffer.addDbOrder(o);

		Callable<Order> get = new Callable<Order>() {
			public Order call() {
				return buffer.getOrderByPK(6);
			}
		};
		FutureTask<Order> first = new FutureTask<Order>(get);
		FutureTask<Order> second = new FutureTask<Order>(get);
		new Thread(first).start();
		loading.await();
		new Thread(second).start();
		Thread.sleep(100);
		finishLoad.countDown();
		assertSame(o, first.get());
		assertSame(o, second.get());
		assertEquals(1, loads.get());
	}
}
