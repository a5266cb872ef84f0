/*
 * Exercises the order model and its database persistence through JUnit 3 tests, which the
 * TestSuite built in suite() collects from the public test methods. Many tests load plugins, fetch
 * the importer plugin by its id, parse an XML fixture into a Parser, and take the first parsed
 * order. The persistence tests then save that parser's orders through a DatabaseOrderCollection
 * and read the same order back into a new collection by its id, so they can compare fields after
 * the round trip. Other tests build orders, boxes, items and addresses by hand to pin down
 * equality, cloning, alias and dirty-flag rules. Tests that save share the database reached
 * through Database.getInstance(), and several write the same parsed orders, so they depend on
 * save(true) succeeding when those orders are already stored.
 */
package com.selsavio.junit;

import com.selsavio.db.Database;
import com.selsavio.db.UnknownDatabase;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.InvalidOrderData;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderBoxShipOptions;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.OrdersExist;
import com.selsavio.orders.Parser;
import com.selsavio.orders.SearchSet;
import com.selsavio.orders.SearchSetVertical;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBDouble;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Each test parses its own fixture or builds its own objects, because JUnit 3 makes no promise
 * about the order the methods run in; the only state shared between tests is the database.
 */
public class OrderCollectionSuite extends ReadyShipperTestCase
{
	/**
	 * Compile-time switch; while it is false, testDBSetup does not print the server version
	 * string.
	 */
	final static boolean debugOutput = false;

	/**
	 * Pins down what addOrder counts as a duplicate. An equal clone of an order already held is
	 * rejected with InvalidOrderData, while adding the very same instance again is accepted
	 * without error and leaves the size at one.
	 */
	public void testAddDuplicate() 
	{
		// Plugins must be loaded before getPluginById can find the importer. Casting a null
		// reference does not throw, so if the plugin is missing, assertNotNull is what reports it.
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			// The path is relative to the working directory, so the suite must be started from the
			// directory that holds the test folder.
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		// get(0) takes the first parsed order, so the assertions below depend on the fixture
		// holding at least one order.
		Order or=o.get(0);
		
		OrderCollection testCollection=new OrderCollection();
		
		try
		{
			testCollection.addOrder(or);
		}
		catch(InvalidOrderData e)
		{
			e.printStackTrace();
			fail();
		}
		
		boolean gotException=false;
		try
		{
			// clone yields a separate but equal object, and that is the case the duplicate check
			// is expected to reject.
			testCollection.addOrder((Order)or.clone());
		}
		catch(InvalidOrderData e)
		{
			gotException=true;
		}
		
		if(!gotException)
			fail();
		
		gotException = false;
		try
		{
			// Re-adding the identical reference must not throw; the println only reports that
			// unexpected case before assertFalse fails the test.
			testCollection.addOrder(or);
		}
		catch(InvalidOrderData e)
		{
			gotException=true;
			System.out.println("Caught duplicate order exception without having a duplicate.");
		}
		
		assertFalse(gotException);
		assertTrue(testCollection.size()==1);
	}
	
	/**
	 * Round-trips the COD and release settings of the first box through the database. They are set
	 * on the parsed order, saved with save(true), then loaded back into a fresh collection by the
	 * order's id and compared.
	 */
	public void testBoxOptions()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}
		
		
		Order or=o.get(0);
		OrderBoxShipOptions pso=or.getBox(0).getShipOptions();
		pso.setCod(true);
		// The amount 54.67 USD is later compared with a DBDouble of 54.67, so the reloaded amount
		// must compare equal to a plain double wrapper, not only to the DBMoney written here.
		pso.setCodAmount(new DBMoney(new DBDecimal(54.67),"USD"));
		pso.setShipperRelease(new DBBoolean(true));
		pso.setCodAddShippingCost(false);
		or.getBox(0).setOptions(pso);
		
		try
		{
			// Wrapping the parser in a DatabaseOrderCollection and calling save(true) writes its
			// orders, even if an earlier test already stored them.
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}

		try
		{
			DatabaseOrderCollection n=new DatabaseOrderCollection();
			ArrayList<Comparable> ids=new ArrayList<Comparable>(1);
			ids.add(or.getId());
			// The WHERE fragment has one placeholder, and the one-element id list is what it is
			// matched against, so only the saved order should be selected.
			SearchSet ss=new SearchSetVertical("orders","orders.id=? ",ids);
			// populate fills the empty collection from the rows the search selects; get(0) below
			// assumes the saved order was found.
			n.populate(ss,false);
			
			Order or2=n.get(0);
			
			OrderBoxShipOptions pso2 = or2.getBox(0).getShipOptions();
			
			assertTrue(pso2.isCod());
			assertTrue(new DBDouble(54.67).equals(pso2.getCodAmount()));
			assertTrue(pso2.getShipperRelease().asBoolean(false));
			assertTrue(pso2.isCodAddShippingCost()==false);		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Checks how box custom fields survive a save and reload. A normal string and an empty string
	 * come back unchanged, a field set to null reads back as null, and a name that was never set
	 * also reads as null.
	 */
	public void testBoxCustomFields()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}
		
		
		Order or=o.get(0);
		// The value mixes digits with both letter cases, so a reload that changed case or
		// truncated the string would fail the equality check.
		or.getBox(0).setCustom("HELLO","0123456789abcABC");
		or.getBox(0).setCustom("HELLO2","");
		or.getBox(0).setCustom("HELLO3",null);
		
		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}

		try
		{
			DatabaseOrderCollection n=new DatabaseOrderCollection();
			ArrayList<Comparable> ids=new ArrayList<Comparable>(1);
			ids.add(or.getId());
			SearchSet ss=new SearchSetVertical("orders","orders.id=? ",ids);
			n.populate(ss,false);
			
			Order or2=n.get(0);
			
			assertTrue(or2.getBox(0).getCustom("HELLO3")==null);
			assertTrue(or2.getBox(0).getCustom("HELLO").equals("0123456789abcABC"));
			assertTrue(or2.getBox(0).getCustom("HELLO2").equals(""));
			assertTrue(or2.getBox(0).getCustom("HELLO4")==null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Moves the first item of the first box into a newly added box. clone must produce an equal
	 * order both before and after the move, so clone and equals have to agree on orders whose
	 * boxes were rearranged.
	 */
	public void testMove()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		Order o1=o.get(0);
		Order o2=(Order)o1.clone();
		assertTrue(o2.equals(o1));
		OrderItem i=o1.getBox(0).getItem(0);
		OrderBox b2=new OrderBox();
		// The new box is attached to the order before the item moves into it.
		o1.addBox(b2);
		i.moveToBox(b2);
		Order o3=(Order)o1.clone();
		assertTrue(o3.equals(o1));
	}
	
	/**
	 * The parsed first order carries one custom field, TERMS with the value Visa. Two more fields
	 * are added, giving three, and the TuNa lookups show that names are matched without regard to
	 * case, both in memory and after reload.
	 */
	public void testCustomFields()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		Order or=o.get(0);
		// The count of one comes from the fixture's content, so editing OrderList.xml can break
		// this assertion.
		assertTrue(or.getCustomNames().size()==1);
		assertEquals("Visa", or.getCustom(Order.CustomNames.TERMS));
		or.setCustom("tuna", "You can't use this.");
		assertTrue(or.getCustomNames().size()==2);
		assertTrue(or.getCustom("tuna").equals("You can't use this."));
		assertTrue(or.getCustom("TuNa").equals("You can't use this."));
		or.setCustom("blup", "Blargh.");
		assertTrue(or.getCustomNames().size()==3);
		
		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
		
		try
		{
			DatabaseOrderCollection n=new DatabaseOrderCollection();
			ArrayList<Comparable> ids=new ArrayList<Comparable>(1);
			ids.add(or.getId());
			SearchSet ss=new SearchSetVertical("orders","orders.id=? ",ids);
			n.populate(ss,false);
			
			Order or2=n.get(0);
			
			// All three fields, including the one from the fixture, must survive the round trip.
			assertTrue(or2.getCustomNames().size()==3);
			assertTrue(or2.getCustom("blup").equals("Blargh."));
			assertTrue(or2.getCustom("tuna").equals("You can't use this."));
			assertTrue(or2.getCustom("TuNa").equals("You can't use this."));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}	
	}
	
	/**
	 * The archived flag starts false on a freshly parsed order; it is then set, saved and
	 * reloaded. The reloaded order must both be archived and equal the in-memory order as a whole.
	 */
	public void testArchiveBit()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		Order or=o.get(0);
		assertFalse(or.isArchived());
		or.setArchived(true);
		assertTrue(or.isArchived());
		
		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
		
		try
		{
			DatabaseOrderCollection n=new DatabaseOrderCollection();
			ArrayList<Comparable> ids=new ArrayList<Comparable>(1);
			ids.add(or.getId());
			SearchSet ss=new SearchSetVertical("orders","orders.id=? ",ids);
			n.populate(ss,false);
	
			Order or2=n.get(0);
					
			assertTrue(or2.isArchived());
			assertTrue(or.equals(or2));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Builds a two-table search and checks the generated WHERE text. It also checks that fillIn
	 * can bind the stored parameters into a statement prepared from that text.
	 */
	public void testSearchSet()
	{
		SearchSet ss=new SearchSet("orders,addresses","orders.trueid=addresses.trueid");
		ArrayList<Object> params=new ArrayList<Object>(2);
		params.add("US United States");
		params.add("CA Canada");
		// addHorizontalAndSet wraps the new clause in parentheses and joins it to the existing
		// condition with AND, as the expected string shows. Without the parentheses, SQL
		// precedence would read A AND B OR C as (A AND B) OR C, so any Canadian address would
		// match regardless of the join.
		ss.addHorizontalAndSet("addresses.country = ? OR addresses.country = ?",params);

		assertEquals(ss.getWhere(),"orders.trueid=addresses.trueid AND (addresses.country = ? OR addresses.country = ?)");
		
		Database ms;
		try
		{
			ms=Database.getInstance();
			Connection c=ms.getConnection();
			// Both statements are prepared from identical SQL. r1 is bound by hand at indexes 1
			// and 2, while r2 is bound by fillIn starting at index 1, the first position since
			// JDBC counts parameters from one.
			PreparedStatement r1=c.prepareStatement("SELECT orders.* FROM "+ss.getFrom()+" WHERE "+ss.getWhere());
			PreparedStatement r2=c.prepareStatement("SELECT orders.* FROM "+ss.getFrom()+" WHERE "+ss.getWhere());		
			r1.setString(1,"US United States");
			r1.setString(2,"CA Canada");
			ss.fillIn(r2, 1);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			fail();
		}
	}
	
	/**
	 * Connectivity check: asks the server for its version with SELECT VERSION(). Any failure to
	 * connect or to run the query reaches the SQLException handler and fails the test.
	 */
	public void testDBSetup()
	{
		Statement stmt;
		ResultSet rs;

		Database ms;
		try
		{
			ms=Database.getInstance();
			Connection c=ms.getConnection();
			stmt = c.createStatement();
			rs = stmt.executeQuery("SELECT VERSION()"); 
			// next() moves onto the single result row, and getString(1) reads its first column.
			rs.next();
			String version=rs.getString(1);
			if(debugOutput)
				System.out.println(version);
			rs.close();
			stmt.close();
			c.close();
		}
		catch( SQLException e ) 
		{
			System.err.println(e);
			fail();
		}
	}
	
	/**
	 * Pins down the meaning of the save flag. After save(true) stores the orders, save(false) on
	 * the same orders must raise OrdersExist, and a later save(true) of them must succeed; so true
	 * permits writing orders already in the database and false refuses.
	 */
	public void testSave()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e)
		{
			System.err.println(e);
			fail();
		}

		// Stays false unless OrdersExist is caught, so a second save that quietly succeeds fails
		// the assertTrue below.
		boolean success=false;
		
		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
			// Reached only if the first save returned normally; this is the call expected to
			// throw.
			m.save(false);
		}
		catch(SQLException e)
		{
			System.err.println(e);
			fail();
		}
		catch(UnknownDatabase e)
		{
			fail();
		}
		catch(OrdersExist e)
		{
			success = true;
		}
		
		assertTrue(success);

		// A fresh collection over the same parser saves with true again, and any OrdersExist here
		// is a failure.
		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(SQLException e)
		{
			System.err.println(e);
			fail();
		}
		catch(UnknownDatabase e)
		{
			fail();
		}
		catch(OrdersExist e)
		{
			fail();
		}
	}
	
	/**
	 * Parses a second fixture and saves it, then loads orders back by alias instead of by id. The
	 * loaded collection is expected to equal the parsed one.
	 */
	public void testRestore()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/CABaby.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			m.save(true);
		}
		catch(Exception e)
		{
			System.err.println(e);
			fail();
		}
		
		try
		{
			DatabaseOrderCollection n=new DatabaseOrderCollection();
			ArrayList<Comparable> ids=new ArrayList<Comparable>(3);

			// SearchSet.range supplies the alias values from 3000 to 3020 to match against. The
			// sizes compared below agree only if the fixture's orders carry aliases in that span.
			ids.addAll(SearchSet.range(3000,3020));

			// Joins orders to aliases on trueid, so orders are selected by an alias value rather
			// than by their own id.
			SearchSet ss=new SearchSetVertical("orders,aliases","orders.trueid=aliases.trueid AND aliases.alias = ? ",ids);
			// Before populate the new collection is empty, so it must not equal the parsed one;
			// this shows equals can report a difference before the real comparison.
			assertFalse(o.equals(n));
			n.populate(ss,false);

			assertEquals(o.size(),n.size());
			
			// dumpDifferences is called before the equality assertion, so whatever it reports is
			// produced even when that assertion then fails.
			o.dumpDifferences(n);
			
			assertTrue(o.equals(n));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fail();
		}
		
	}
	
	/**
	 * Triggers OrdersExist the same way testSave does. It then checks that the ids the exception
	 * carries match the collection's order ids in both directions.
	 */
	public void testOrdersExist()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");

		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}		
		boolean success=false;

		try
		{
			DatabaseOrderCollection m=new DatabaseOrderCollection(o);
			
			try
			{
				m.save(true);
				m.save(false);
			}
			catch(SQLException e)
			{
				System.err.println(e);
				fail();
			}
			catch(OrdersExist e)
			{
                success = true;
                // First pass: each id in the exception must match the id of some order in the
                // collection.
                for (int i = 0; i < e.ids.size(); i++) {
                    Iterator j = m.iterator();
                    boolean found = false;
                    while (j.hasNext()) {
                        Order to = (Order) j.next();
                        if (to.getId().equals(e.ids.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    assertTrue(found);
                }
                // Second pass: each order's id must appear among the exception's ids, so together
                // the two passes require both sides to hold the same ids.
                Iterator j = m.iterator();
                boolean found = false;
                while (j.hasNext()) {
                    Order to = (Order) j.next();
                    // found is reset for each order, so one order's match cannot carry over to the
                    // next.
                    found = false;
                    for (int i = 0; i < e.ids.size(); i++) {
                        if (to.getId().equals(e.ids.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    assertTrue(found);
                }
			}
		}
		catch(Exception e)
		{
			// Catches any exception not handled inside, such as one from constructing the
			// collection. Assertion failures raised inside are Errors, not Exceptions, so this
			// handler does not swallow them.
			fail();
		}
		
		assertTrue(success);
	}
	
	/**
	 * The copy constructor gives a separate collection. Two empty collections are equal, adding an
	 * order to the original alone makes them differ, and adding the same order to the copy makes
	 * them equal again.
	 */
	public void testCopy()
	{
		OrderCollection o=new OrderCollection();
		OrderCollection c=new OrderCollection(o);
		
		assertTrue(o.equals(c));
		
		Order or=new Order();
		try
		{
			o.addOrder(or);
			assertFalse(o.equals(c));

			c.addOrder(or);
			assertTrue(o.equals(c));
		}
		catch(Exception e)
		{
			assertTrue(false);
		}
	}
	
	/**
	 * Two parsers fed the same file must be equal, and an OrderCollection built from one parser
	 * must equal the other; so copying a populated collection keeps every order equal.
	 */
	public void testDeeperCopy()
	{
		PluginManager.getInstance().loadPlugins();
		Plugin p=PluginManager.getPluginById("Yahoo! Importer Module V1");
		ImportExportModule iemY=(ImportExportModule)p;
		assertNotNull(iemY);
		Parser o=iemY.getParser();
		Parser c=iemY.getParser();
		try
		{
			o.parseFile("test/OrderList.xml");
			c.parseFile("test/OrderList.xml");
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			fail();
		}

		OrderCollection d=new OrderCollection(o);

		assertEquals(o,c);
		
		assertEquals(c,d);
	}

	
	/**
	 * The two orders differ in id and in billing address, so they are distinct members. After o
	 * holds or2 and c holds or1 and or2, the collections differ.
	 */
	public void testCollectionEquals()
	{
		OrderCollection o = new OrderCollection();
		OrderCollection c = new OrderCollection(o);
		
		Order or1 = new Order();
		Order or2 = new Order();
		
		OrderAddress oa = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		
		OrderAddress oad = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Pensylvania"), new DBString("555 1234"), new DBString());
		
		
		or1.setBillingAddress(oa);
		or2.setBillingAddress(oad);
		
		or1.setShippingAddress(oad);
		or2.setShippingAddress(oad);
		
		or1.setId("test-or1");
		or2.setId("test-or2");
		
		try
		{
			o.addOrder(or2);
			c.addOrder(or1);
			c.addOrder(or2);
		}
		catch(Exception e)
		{
			System.err.println(e);
			fail();
		}
			
		assertFalse(o.equals(c));
		assertTrue(o.equals(o));
				
		try
		{
			o.addOrder(or1);
		}
		catch(Exception e)
		{
			assertTrue(false);
		}
		
		// o now holds or2 then or1, while c holds or1 then or2; they must be equal, so collection
		// equality ignores the sequence of insertion.
		assertTrue(o.equals(c));
		
		
		try
		{
			// Re-adding orders already present must not throw. o re-adds or2 twice, while c
			// re-adds or1 and or2 once each, and the collections are then expected to differ.
			o.addOrder(or2);
			c.addOrder(or1);
			o.addOrder(or2);
			c.addOrder(or2);
		}
		catch(Exception e)
		{
			fail();
		}
		
		assertFalse(o.equals(c));
	}
	
	/**
	 * Orders with the same id still differ when their alias sets differ. or3 is cloned from or2
	 * before or2 gains its second alias, so it keeps only other and stays unequal to or1 even
	 * after both originals hold aname and other; a clone therefore does not follow later changes
	 * to its source.
	 */
	public void testOrderClone()
	{
		Order or1=new Order();
		Order or2=new Order();
		
		try
		{
			or1.setId("Hi");
			or2.setId("Hi");
		}
		catch(Exception e)
		{
			fail();
		}
		
		or1.addAliasId("aname");
		or2.addAliasId("other");
		Order or3=(Order)or2.clone();
		assertFalse(or1.equals(or3));
		or2.addAliasId("aname");
		or1.addAliasId("other");
		assertFalse(or1.equals(or3));
		
		OrderBox oneBox = new OrderBox();
		OrderBox twoBox = new OrderBox();
		OrderBox threeBox = new OrderBox();
		
		// Each order gets one new box. After the alias changes, or1 and or2 then match, with the
		// same id, the aliases aname and other, and one box each, and the clone comparisons below
		// rely on that.
		or1.addBox(oneBox);
		or2.addBox(twoBox);
		
		OrderItem i1 = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem d1 = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem t1 = new OrderItem(twoBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem t2 = new OrderItem(twoBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem ti = new OrderItem(threeBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		
		assertTrue(or1.equals(or1.clone()));
		assertTrue(((Order)or1.clone()).equals(or2.clone()));
		assertFalse(((Order)or1.clone()).equals(or3.clone()));
		try
		{
			// Adding d1 to or1's box and a third box to or2 changes both orders' boxes, and the
			// clones must then be unequal.
			oneBox.addItem(d1);
			or2.addBox(threeBox);
		}
		catch(Exception e)
		{
			fail();
		}
		assertFalse(((Order)or1.clone()).equals(or2.clone()));
	}
		
	/**
	 * Alias equality is by set content: aname then other equals other then aname. An extra alias
	 * breaks equality, and adding an alias that is already present returns false.
	 */
	public void testOrderAliases()
	{
		Order or1=new Order();
		Order or2=new Order();
	
		or1.addAliasId("aname");
		or2.addAliasId("other");
		
		assertFalse(or1.equals(or2));
		
		or2.addAliasId("aname");
		or1.addAliasId("other");
		
		assertTrue(or1.equals(or2));
		
		String me="meeeh";
		or1.addAliasId(me);
		
		assertFalse(or1.equals(or2));
		
		assertFalse(or1.addAliasId(me));
	}

	/**
	 * The effective order number comes from a numeric value. With no aliases, or only a123, it is
	 * unset; adding the alias 123 sets it to 123; and for an order whose id is 123 with the alias
	 * 234, the id's 123 wins.
	 */
	public void testOrderNumber()
	{
		Order o = new Order();
		assertFalse(o.getOrderNumberEffective().isSet());
		o.addAliasId("a123");
		assertFalse(o.getOrderNumberEffective().isSet());
		o.addAliasId("123");
		assertTrue(o.getOrderNumberEffective().isSet());
		assertTrue(o.getOrderNumberEffective().asLong(0) == 123);
		
		o = new Order();
		try
		{
			o.setId("123");
		} catch(Exception e)
		{
			fail();
		}
		o.addAliasId("234");
		assertTrue(o.getOrderNumberEffective().asLong(0) == 123);
	}
	
	/**
	 * Addresses built from identical fields are equal. Changing only the ninth constructor
	 * argument, Transylvania versus Pensylvania, makes them unequal.
	 */
	public void testAddressEquals()
	{
		OrderAddress o = new OrderAddress(new DBString(), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		OrderAddress c = new OrderAddress(new DBString(), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		OrderAddress d = new OrderAddress(new DBString(), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Pensylvania"), new DBString("555 1234"), new DBString());
		
		assertTrue(o.equals(c));
		assertFalse(o.equals(d));
	}
	
	/**
	 * The items differ only in the fourth constructor argument, 12 versus 123, and equals must
	 * detect that difference.
	 */
	public void testItemEquals()
	{
		OrderBox oneBox = new OrderBox();
		OrderItem o = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem c = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem d = new OrderItem(oneBox,1,new DBString("thing"),new DBString("123"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
			
		assertEquals(o,c);
		assertFalse(o.equals(d));
	}
	
	/**
	 * Otherwise identical items in boxes numbered 0 and 1 must be unequal, so an item's box takes
	 * part in its equality.
	 */
	public void testItemBoxEquals()
	{
		OrderBox oneBox = new OrderBox();
		oneBox.setBoxNumber(0);
		OrderBox twoBox = new OrderBox();
		twoBox.setBoxNumber(1);
		OrderItem o = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem c = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		OrderItem d = new OrderItem(twoBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
			
		assertEquals(o,c);
		assertFalse(o.equals(d));
	}
	
	/**
	 * A new order starts clean. Setting an address, adding an alias and adding a box with items
	 * each mark it dirty, and setDirty(false) clears the flag; hasUSCarrier is a read that must
	 * leave the order clean.
	 */
	public void testDirtyBit()
	{
		Order or1 = new Order();
		
		assertFalse(or1.isDirty());
		
		OrderAddress oa = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		
		or1.setBillingAddress(oa);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		or1.addAlias("Test Alias");
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		or1.hasUSCarrier();
		assertFalse(or1.isDirty());
	
		OrderBox oneBox = new OrderBox();
		oneBox.setBoxNumber(0);
		OrderItem i1 = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
		or1.addBoxWithItems(oneBox);
		
		assertTrue(or1.isDirty());
	}
	
	/**
	 * Changing an address object after it has been set on the order marks the order dirty, for
	 * billing, shipping and from addresses alike. The order therefore stays linked to the address
	 * instances passed in, rather than holding a detached snapshot.
	 */
	public void testDirtyBitAddresses()
	{
		Order or1 = new Order();
		
		OrderAddress oa = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		or1.setBillingAddress(oa);
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		oa.setCity(new DBString("Balloonville."));
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		OrderAddress os = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		or1.setShippingAddress(os);
		assertTrue(or1.isDirty());
		
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		os.setCountryString(new DBString("England"));
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());

		OrderAddress of = new OrderAddress(new DBString(""), new DBString("Jill"), new DBString("Smith"), new DBString(), new DBString("Houseroad 1"), new DBString("Charcoalville"), new DBString("CA"), new DBString(),
				new DBString("Transylvania"), new DBString("555 1234"), new DBString());
		or1.setFromAddress(of);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		of.setNameFirst(new DBString());
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
	}
	
	/**
	 * Box-level changes reach the order's flag: the insured value, removing and re-adding an item,
	 * and ship-option setters reached through getShipOptions all mark the order dirty. Clearing
	 * the order's flag also clears the box's flag.
	 */
	public void testDirtyBitBox()
	{
		Order or1 = new Order();
		
		OrderBox oneBox = new OrderBox();
		oneBox.setBoxNumber(0);
		OrderItem oi = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
	
		or1.addBoxWithItems(oneBox);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		oneBox.setInsuredValue(new DBMoney("10.5","USD"));
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		oneBox.removeItemInstance(oi);
		assertTrue(oneBox.isDirty());
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(oneBox.isDirty());
		assertFalse(or1.isDirty());
		oneBox.addItem(oi);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		oneBox.getShipOptions().setCod(true);; // dirtyifies automatically
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());

		oneBox.getShipOptions().setGeneralDescription(new DBString("blue"));
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
	}
	
	/**
	 * Item flags and order flags are linked both ways. A new item starts dirty, and clearing the
	 * order clears the item; when only the item was changed, clearing the item alone makes the
	 * order read clean again.
	 */
	public void testDirtyBitItem()
	{
		Order or1 = new Order();
		
		OrderBox oneBox = new OrderBox();
		oneBox.setBoxNumber(0);
		OrderItem oi = new OrderItem(oneBox,1,new DBString("thing"),new DBString("12"),new DBString("a cool thing"),new DBMoney("14.5","USD"),new DBString("NO"),new DBString(),new DBString());
	
		assertTrue(oi.isDirty());
		or1.addBoxWithItems(oneBox);
		or1.setDirty(false);
		assertFalse(oi.isDirty());
		
		oi.setItemId(new DBString("stuff"));
		assertTrue(or1.isDirty());
		oi.setDirty(false);
		assertFalse(or1.isDirty());
		// The same value, stuff, is set a second time, yet both flags must still turn dirty, so
		// the setter marks dirtiness without comparing against the old value.
		oi.setItemId(new DBString("stuff"));
		assertTrue(oi.isDirty());
		assertTrue(or1.isDirty());
		
		or1.setDirty(false);
		assertFalse(oi.isDirty());
		assertFalse(or1.isDirty());
		
		oi.setUnitWeight(new DBWeight(14.5,DBWeight.Unit.LBS));
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		OrderBox twoBox = new OrderBox();
		or1.addBox(twoBox);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
		
		// Moving the item to another box of the same order marks the order dirty.
		oi.moveToBox(twoBox);
		assertTrue(or1.isDirty());
		or1.setDirty(false);
		assertFalse(or1.isDirty());
	}
	
	
	/**
	 * Collects every public test method of this class into one suite, which runners, doTests and
	 * main all use.
	 */
	public static Test suite()
	{
		return new TestSuite(OrderCollectionSuite.class);
	}
	
	/**
	 * Runs the suite with JUnit's text-mode runner, which prints the results to standard output.
	 */
	public static void doTests()
	{
		TestRunner.run(suite());
	}
	
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}
}
