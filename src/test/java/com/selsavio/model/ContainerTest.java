/*
 * Stores a container (a name, a description and three lengths in inches) with its own save and
 * remove calls, reads it back through ContainerPeer, and records the ContainerEvent action each
 * change posts. setUp turns off the event thread before the base setup, so events stay queued
 * until the test pumps them itself; tearDown turns it back on after the base teardown. The
 * expected list of exactly three actions shows that a save with nothing changed, or a second
 * remove, must post no event.
 */
package com.selsavio.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.selsavio.events.ContainerEvent;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;

/**
 * Package sizes stored through ContainerPeer, and the events that tell open views to reload.
 */
public class ContainerTest extends ReadyShipperTestCase {

	/**
	 * Keeps each event's action in arrival order. EventManager calls handle by its name, so
	 * renaming the method breaks the registration in the test. The cast holds only because the
	 * recorder is registered for ContainerEvent alone.
	 */
	public static class Recorder {
		final List<ContainerEvent.Action> actions = new ArrayList<ContainerEvent.Action>();

		public void handle(Event event) {
			actions.add(((ContainerEvent) event).getAction());
		}
	}

	@Override
	protected void setUp() throws Exception {
		// Resetting first keeps handlers and queued events left by an earlier test out of this
		// test's recording.
		EventManager.reset();
		EventManager.useEventThread = false;
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
		EventManager.reset();
		EventManager.useEventThread = true;
	}

	private static DBLength inches(String n) {
		return new DBLength(n, DBLength.Units.IN);
	}

	public void testContainerIsSavedChangedAndRemovedWithAnEventEach() throws Exception {
		Recorder recorder = new Recorder();
		EventManager.addHandler(ContainerEvent.class, recorder, "handle");
		ContainerPeer peer = ContainerPeer.getInstance();

		Container box = new Container(new DBString("Shoebox"), new DBString("For shoes"),
				inches("12"), inches("8"), inches("4.5"));
		box.save();
		DBLong pk = box.getPk();
		Container read = peer.getContainerById(pk);
		assertEquals(box, read);
		assertEquals(new DBString("For shoes"), read.getDescription());

		// A save with nothing changed must post no event. The single MODIFY in the expected list
		// comes from the height change below.
		box.save();
		box.setHeight(inches("6"));
		box.save();
		assertEquals(inches("6"), peer.getContainerById(pk).getHeight());

		box.remove();
		assertNull(peer.getContainerById(pk));
		// A second remove of a container that is already gone must neither throw nor post a second
		// REMOVE.
		box.remove();

		// Keeps calling pump until it returns false, so every queued event reaches the recorder
		// before the list is compared.
		while (EventManager.getInstance().pump()) {
		}
		assertEquals(Arrays.asList(ContainerEvent.Action.CREATE, ContainerEvent.Action.MODIFY,
				ContainerEvent.Action.REMOVE), recorder.actions);
	}
}
