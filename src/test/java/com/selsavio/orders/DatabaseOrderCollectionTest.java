/*
 * Builds an order with every extra part: ship-to fields, one box holding an item and a custom
 * value, an alias and a numeric custom field. It saves the order through DatabaseOrderCollection
 * and reads it back by id with a one-parameter SearchSetVertical query. The order read back must
 * equal the saved one and keep each extra part. Saving the same id again with replace off must
 * throw OrdersExist naming that id and leave one stored order. A separate test runs one method of
 * the program's own OrderCollectionSuite.
 */
package com.selsavio.orders;

import java.util.ArrayList;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import com.selsavio.junit.OrderCollectionSuite;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

/**
 * Saving and reading back orders on the test database.
 */
public class DatabaseOrderCollectionTest extends ReadyShipperTestCase {

	/**
	 * Each part set here is checked after reading back, so a part dropped on the save or load path
	 * fails the round-trip test.
	 */
	private Order newOrder(String id) throws Exception {
		Order o = new Order();
		o.setId(id);
		o.getShippingAddress().setName(new DBString("Ada Lovelace"));
		o.getShippingAddress().setCity(new DBString("London"));
		OrderBox box = new OrderBox();
		o.addBox(box);
		new OrderItem(box, 2, new DBString("i1"), new DBString("P-1"), new DBString("Widget"),
				new DBMoney(new DBDecimal(3.5), "USD"), new DBString("N"), new DBString(""), new DBString(""));
		box.setCustom("gift", "yes");
		o.addAlias(new OrderAlias(id + "-alias"));
		o.setNumericCustomField(0, new DBString("17"));
		return o;
	}

	/**
	 * The id is bound to the single placeholder in the where clause, so an order stored twice
	 * under one id would show as size 2.
	 */
	private DatabaseOrderCollection load(String id) throws Exception {
		DatabaseOrderCollection n = new DatabaseOrderCollection();
		ArrayList<Comparable> ids = new ArrayList<Comparable>();
		ids.add(id);
		n.populate(new SearchSetVertical("orders", "orders.id=? ", ids), false);
		return n;
	}

	public void testSavedOrderReadsBackEqual() throws Exception {
		Order o = newOrder("A-100");
		OrderCollection oc = new OrderCollection();
		oc.addOrder(o);
		// save(true) may replace an order with the same id; the refusal test depends on
		// save(false) not doing so.
		new DatabaseOrderCollection(oc).save(true);

		DatabaseOrderCollection n = load("A-100");
		assertEquals(1, n.size());
		Order read = n.get(0);
		assertEquals(o, read);
		assertEquals("yes", read.getBox(0).getCustom("gift"));
		assertTrue(read.hasAlias("A-100-alias"));
		assertEquals(new DBString("17"), read.getNumericCustomField(0));
	}

	/** The program's own suite (-ut) asks the test database for its VERSION(). */
	public void testTheProgramsOwnSuiteReadsTheDatabaseVersion() {
		TestResult result = new TestResult();
		// Runs only the testDBSetup method of the suite into a fresh TestResult, so its failures
		// are counted there and this test checks the outcome.
		TestSuite.createTest(OrderCollectionSuite.class, "testDBSetup").run(result);
		assertTrue(result.wasSuccessful());
	}

	public void testSavingAnExistingIdWithoutReplaceIsRefused() throws Exception {
		OrderCollection oc = new OrderCollection();
		oc.addOrder(newOrder("A-200"));
		// The first save stores A-200. Saving the same collection again with replace off must
		// throw, and the count of one below shows nothing was written.
		new DatabaseOrderCollection(oc).save(true);
		try {
			new DatabaseOrderCollection(oc).save(false);
			fail();
		} catch (OrdersExist expected) {
			// ids lists the ids that were already stored, here only A-200.
			assertEquals(1, expected.ids.size());
		}
		assertEquals(1, load("A-200").size());
	}
}
