package com.selsavio.plugins.automation;

import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.NewOrdersInDefaultNamespaceEvent;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.scripting.Recipe;
import com.selsavio.shipping.OrderDidShipEvent;
import com.selsavio.shipping.OrderWillShipEvent;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Listens for new orders and shipping events and calls all the automatic
 *  order actions on them. */
public class AutomationManager {
	private static final Logger log = Logger.getLogger(AutomationManager.class);
	private static AutomationManager instance;

	/**
	 * Handlers are named by string, so the three handle methods must keep these names, and they
	 * are registered only once getInstance first runs.
	 */
	private AutomationManager() {
		EventManager.addHandler(NewOrdersInDefaultNamespaceEvent.class, this, "handleNewOrder");
		EventManager.addHandler(OrderWillShipEvent.class, this, "handleOrderWillShip");
		EventManager.addHandler(OrderDidShipEvent.class, this, "handleOrderDidShip");
	}

	/**
	 * Lazy singleton; synchronization keeps concurrent first callers from building and registering
	 * two managers.
	 */
	public static synchronized AutomationManager getInstance() {
		if (instance == null) {
			instance = new AutomationManager();
		}

		return instance;
	}
	
	/**
	 * Actions registered directly; plugin-supplied actions are not stored here but gathered afresh
	 * on each getOrderActions call.
	 */
	private final ArrayList<OrderAction> orderActions = new ArrayList<OrderAction>();
	
	/** Add an order action to the list of order actions to be handled by the
	 *  automation manager. */
	public void registerOrderAction(OrderAction anAction) {
		orderActions.add(anAction);
	}
	
	/** Remove an order action from the automation manager. */
	public boolean unregisterOrderAction(OrderAction anAction) {
		// Removes the first equal entry and returns false if the action was never registered.
		return orderActions.remove(anAction);
	}

	public static List<AutomationPlugin> getAutomationPlugins() {
		List<AutomationPlugin> automations = new ArrayList<AutomationPlugin>();

		Iterator<Plugin> pi = PluginManager.pluginIterator();
		while (pi.hasNext()) {
			Plugin p = pi.next();
			// Null entries and non-automation plugins are skipped; the list is rebuilt on every
			// call from whatever the plugin iterator yields at that moment.
			if (p == null)
				continue;
			if (!(p instanceof AutomationPlugin)) {
				continue;
			}

			automations.add((AutomationPlugin)p);
		}

		return automations;
	}
	
	public List<OrderAction> getOrderActions() {
		// A shallow copy, so plugin actions appended below never enter the registered list. Only
		// plugin actions that implement OrderAction are added, and one that is also registered
		// appears twice.
		ArrayList<OrderAction> result = (ArrayList<OrderAction>)this.orderActions.clone();
		List<AutomationPlugin> automators = getAutomationPlugins();
		for (AutomationPlugin plugin : automators) {
			for (Action action : plugin.getActions())
				if (action instanceof OrderAction)
					result.add((OrderAction)action);
		}
		return result;
	}

	/** Handler method which gets hooked up via an EventManager.addHandler statement
	 *  in the constructor.*/
	public void handleNewOrder(Event e) {
		// Other event types are ignored; all ids of the import batch go to each automatic action
		// in a single trigger call.
		if (!(e instanceof NewOrdersInDefaultNamespaceEvent)) return;
		
		NewOrdersInDefaultNamespaceEvent ne = (NewOrdersInDefaultNamespaceEvent)e;
		
		for (OrderAction action : this.getOrderActions())
			if (action.isAutomatic())
				action.trigger(Recipe.AutomationTrigger.ON_ORDER_IMPORT, ne.getIds());
	}

	public void handleOrderWillShip(Event e) {
		// The event source must be the order's Long true id; it is wrapped as a one-element array
		// for each automatic action.
		OrderWillShipEvent ne = (OrderWillShipEvent)e;

		for (OrderAction action : this.getOrderActions())
			if (action.isAutomatic())
				action.trigger(Recipe.AutomationTrigger.BEFORE_SHIPPING, new long[] { (Long)ne.getSource() });
	}

	public void handleOrderDidShip(Event e) {
		// Same flow as handleOrderWillShip, but fires AFTER_SHIPPING.
		OrderDidShipEvent ne = (OrderDidShipEvent)e;

		for (OrderAction action : this.getOrderActions())
			if (action.isAutomatic())
				action.trigger(Recipe.AutomationTrigger.AFTER_SHIPPING, new long[] { (Long)ne.getSource() });
	}
}
