package com.selsavio.plugins;

import com.selsavio.base.StartupMonitor;
import com.selsavio.config.Preferences;
import com.selsavio.data.OrderBuffer;
import com.selsavio.db.UnknownDatabase;
import com.selsavio.importing.ImportExportProgramInterface;
import com.selsavio.orders.AccessException;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrdersExist;
import com.selsavio.ui.orders.OrdersController;

import java.sql.SQLException;

/**
 * The connection interface. A nice, convenient interface to read/write data to the database for program modules.
 */
public class ModuleProgramInterface implements ImportExportProgramInterface {

	/**
	 * The global interface for the application.
	 */
	private static ModuleProgramInterface globalInterface = null;
	
	/**
	 * Reasons passed to writeCollection; only CHANGE_ORDERS_IMPORTED is accepted there.
	 */
	public static final int CHANGE_UNKNOWN = 0;
	public static final int CHANGE_USER_SAVE = 1;
	public static final int CHANGE_ORDERS_SHIPPED = 2;
	public static final int CHANGE_ORDERS_IMPORTED = 3;
	public static final int CHANGE_ORDERS_UPDATED = 4;

	/**
	 * Protected constructor for singleton pattern access
	 */
	protected ModuleProgramInterface() { }
	
	public long[] getSelectedOrders() throws AccessException {
		return OrdersController.getInstance().getSelectedOrderPKs();
	}

	public long[] getAllOrders() throws AccessException {
		return OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_ALL_ORDERS);
	}

	public long[] getAllShippedOrders() throws AccessException {
		return OrderBuffer.getInstance().getOrderIds(OrderBuffer.SEARCH_SET_SHIPPED);
	}
	
	public void addStartupEvent(Runnable event){
		StartupMonitor.addStartupEvent(event);
	}
	
	public void removeStartupEvent(Runnable event){
		StartupMonitor.removeStartupEvent(event);
	}

	/**
	 * Orders are saved one at a time in collection order, each with the same overwrite flag. An
	 * exception stops the loop at that order.
	 */
	public void writeCollection(boolean overwrite, int reason, OrderCollection out) throws SQLException, UnknownDatabase, OrdersExist {

		if (reason != CHANGE_ORDERS_IMPORTED) {
			throw new IllegalArgumentException("Only CHANGE_ORDERS_IMPORTED supported.");
		}

		for (Order o : out) {
			OrderBuffer.getInstance().saveOrder(o, overwrite);
		}
	}

	/**
	 * Get the singleton instance of the <code>ModuleProgramInterface</code>.
	 * 
	 * @return The Global Interface class
	 */
	public static synchronized ModuleProgramInterface getInstance() {
		// Synchronized so that concurrent first calls still create only one instance.
		if (globalInterface == null) {
			globalInterface = new ModuleProgramInterface();
		}
		return globalInterface;
	}
	
	/**
	 * Set a settings value for a module.
	 * 
	 * @param module
	 *            The module the setting belongs to
	 * @param key
	 *            The key of the setting
	 * @param value
	 *            The value of the setting
	 */
	public synchronized void setSetting(Plugin module, String key, String value) {
		// Settings are keyed by the module's debug name, so modules that share a debug name share
		// their settings.
		Preferences.getInstance().setModuleValue(module.getDebugName(), key, value);
	}

	/**
	 * Get a value from a module, given the key.
	 * 
	 * @param module
	 *            The calling module
	 * @param key
	 *            The name/key of the setting
	 * @return The stored value for the key.
	 */
	public synchronized String getSetting(Plugin module, String key) {

		// A null key, or a module without a debug name, is rejected rather than looked up.
		if (key == null)
			throw new IllegalArgumentException("Key is null.");

		String identifier = module.getDebugName();
		if (identifier == null)
			throw new IllegalStateException("Module " + module.getName() + " has no debug name.");

		return Preferences.getInstance().getModuleValue(identifier, key);
	}
	
	public void selectOrders(long[] selections) {
		OrdersController.getInstance().setSelectedOrders(selections);
	}
}
