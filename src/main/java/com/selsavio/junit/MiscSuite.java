/*
 * JUnit 3 tests of configuration storage and tracking-number generation, run on the test-mode
 * setup inherited from ReadyShipperTestCase. One test checks that the first remembered second
 * stays the same across a one-second pause. Another round-trips string values through DBConfig and
 * then blanks the keys it used. A third draws 255 tracking numbers and checks that each one is
 * new.
 */
package com.selsavio.junit;

import com.selsavio.db.DBConfig;
import com.selsavio.registration.KeyHandler;
import com.selsavio.transactions.CustomerNumberTransactionNumberFactory;
import com.selsavio.transactions.NoTrackingNumberException;
import com.selsavio.util.DBString;

import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MiscSuite extends ReadyShipperTestCase {
	final static boolean debugOutput = true;
	
	public MiscSuite(){
	}

	public void testRememberSecond() {
		long t = DBConfig.getFirstRememberedSecond();
		assertTrue(t > 0);
		try{
			// A full second passes, so a freshly computed value would differ; equality therefore
			// shows that the first value is kept.
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}

		long t2 = DBConfig.getFirstRememberedSecond();
		assertTrue(t == t2);
	}

	public void testConfig() {
		DBString s = new DBString("unit1");
		DBConfig.setConfig("test", s);
		
		if (debugOutput)
			System.out.println("Value of test: " + DBConfig.getConfig("test"));
		assertTrue( DBConfig.getConfig("test").equals(s) );

		DBConfig.setConfig("test2", new DBString());
		if (debugOutput)
			System.out.println("Value of test2: " + DBConfig.getConfig("test2"));
		assertTrue( DBConfig.getConfig("test2").equals(new DBString()) );

		DBConfig.setConfig("test2", new DBString("hello"));
		assertTrue( DBConfig.getConfig("test2").equals(new DBString("hello")) );

		DBConfig.setConfig("test1", new DBString("bye"));
		assertTrue(DBConfig.getConfig("test2").equals(new DBString("hello")));
		
		// Resets every key the test wrote to an empty string, so the next run starts from blank
		// values.
		DBConfig.setConfig("test", new DBString());
		DBConfig.setConfig("test1", new DBString());
		DBConfig.setConfig("test2", new DBString());
	}

	public void testCustomerTransactionNumbers(){
		// Switches the key handler to test mode before any number is drawn.
		KeyHandler.getInstance().initTestMode();
		
		int WILLTEST = 255;
		long tracks[] = new long[WILLTEST];

		CustomerNumberTransactionNumberFactory cf = new CustomerNumberTransactionNumberFactory();
		try{
			for (int i=0;i<WILLTEST;i++){
				long a = cf.getUniqueTrackingNumber();
				
				//make sure the number is unique
				int j = Arrays.binarySearch(tracks,a);
				// A negative binarySearch result means the number was not found among those
				// already stored.
				assertTrue(j < 0);

				// Negating gives the insertion point plus one; for example, -6 becomes 6, and the
				// next check then needs i to be at most 6.
				j = -j;
				assertTrue(j >= i);
				tracks[i] = a;
			}
			for(int i=0;i<WILLTEST;i++)
				System.err.print(tracks[i] + ", ");
			System.err.println();
		}catch(NoTrackingNumberException e){
			e.printStackTrace();
			fail();
		}
	}

	/**
	 * Builds the suite from every public test method; doTests and main both run it with the text
	 * runner.
	 */
	public static Test suite() {
		return new TestSuite(MiscSuite.class);
	}

	public static void doTests(){
		TestRunner.run(suite());
	}
	
	public static void main(String[] args) {
		TestRunner.run(suite());
	}
}
