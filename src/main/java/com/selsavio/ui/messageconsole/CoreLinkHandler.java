/*
 * Turns internal links into actions and builds such links for other code to embed in console
 * messages. handleLink receives the part after the core prefix and picks a branch by its first
 * segment. It then forwards to the settings page, the system's default opener, the orders editor,
 * or the orders controller. The static getInspectLink overloads build inspect links in the format
 * handleLink parses, with box and item paths nested under their order's id. Instances hold no
 * state.
 */
package com.selsavio.ui.messageconsole;

import com.selsavio.base.MainFrame;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.Native;

import org.apache.log4j.Logger;

/**
 * Provides methods for creating links recognized by the message console,
 * as well as parsing said links and performing the corresponding actions.
 */
public class CoreLinkHandler 
{
	private static final Logger trace = Logger.getLogger("trace");
	
	/**
	 * Parses the link and executes the corresponding action.
	 * @param link Link with the leading "http://readyshipper/core/" already 
	 * removed (that phrase is used to signify an internal link).
	 */
	public void handleLink(String link) {
		// Branches are tested by prefix in this order, and a link matching none is ignored
		// silently. For "settings/packaging.pack_algorithm" the settings page receives
		// "packaging.pack_algorithm"; a bare "settings" yields an empty tail.
		if (link.startsWith("settings")) {
			// link has format settings/packaging.box.default_pack_time_from_profile
			// headAndTail finds "settings" and "packaging.box.default_pack_time_from_profile"
			String[] headAndTail = LinkHandler.headAndTail(link);
			handleSettingsLink(headAndTail[1]);
		} else if (link.startsWith("open file/")) {
			// format of link is open file/<absolutePath>
			String[] parts = link.split("/", 2);
			Native.openURL("file://" + parts[1]);
		} else if (link.startsWith("inspect/")) {
			// format of link is inspect/{trueid}/{Path/of/interest}
			String[] parts = link.split("/", 3);
			// Limit 3 leaves the whole editor path intact: "inspect/42/Boxes/Box 1/Weight" gives
			// id 42 and "Boxes/Box 1/Weight". A non-numeric id throws NumberFormatException.
			long trueid = new Long(parts[1]);
			String inspectorPath = parts[2];
			trace.info("Inspecting " + inspectorPath);
			// Open the inspector.
			OrdersController.getInstance().activateEditor(trueid, inspectorPath);
		} else if (link.startsWith("orders")) {
			String[] headAndTail = LinkHandler.headAndTail(link);
			OrdersController ordersController = OrdersController.getInstance();
			ordersController.handleLink(headAndTail[1]);
		}
	}

	/**
	 * @param link Text after the "http://readyshipper/core/settings/" part.
	 * E.g.: "packaging.box.default_pack_time_from_profile";
	 */
	public void handleSettingsLink(String link) {
		MainFrame.getInstance().getPageComposite().getSettingsComposite().handleLink(link);
		
	}

	/**
	 * @param o {@link Order}, {@link OrderBox} or {@link OrderItem}
	 * @param inspectorPath Path that should be loaded in the editor after activated.
	 * E.g.: Settings/Packaging/Pack Time Profiles/Pack Time Profile 1/Algorithm
	 */
	public static String getInspectLink(Object o, String inspectorPath) {
		// Dispatches on the runtime type to the typed overloads below; any other type ends in
		// IllegalStateException.
		if (o instanceof Order) {
			return getInspectLink((Order)o, inspectorPath);
		} else if (o instanceof OrderBox) {
			return getInspectLink((OrderBox)o, inspectorPath);
		} else if (o instanceof OrderItem) {
			return getInspectLink((OrderItem)o, inspectorPath);
		}
		throw new IllegalStateException("Target object should be either Order, OrderBox or OrderItem, but " + o.getClass() + " was passed.");
	}

	public static String getInspectLink(Order o, String inspectorPath) {
		// The prefix already ends with a slash, which is why a leading slash on the path is
		// dropped.
		String prefix = String.format("http://readyshipper/core/inspect/%d/", o.getTrueIdLong());
		if (inspectorPath.startsWith("/"))
			inspectorPath = inspectorPath.substring(1);
		return prefix + inspectorPath;
	}
	
	public static String getInspectLink(OrderBox b, String inspectorPath) {
		if (inspectorPath.startsWith("/"))
			inspectorPath = inspectorPath.substring(1);
		if (!inspectorPath.startsWith("Boxes/")) {
			// Box numbers are shown one-based, so box number 0 with "/Weight" becomes "Boxes/Box
			// 1/Weight"; a path already starting with "Boxes/" is kept as given.
			inspectorPath = String.format("Boxes/Box %d/%s", b.getBoxNumber().asInt() + 1, inspectorPath);
		}
		return getInspectLink(b.getOrder(), inspectorPath);
	}
	
	public static String getInspectLink(OrderItem item, String inspectorPath) {
		if (inspectorPath.startsWith("/"))
			inspectorPath = inspectorPath.substring(1);
		if (!inspectorPath.startsWith("Items/")) {
			// An item at index 2 with "Name" becomes "Items/Order.items[2]/Name", and the link
			// carries the id of the order that owns the item's box.
			inspectorPath = String.format("Items/Order.items[%d]/%s", item.getIndexInTheOrder(), inspectorPath);
		}
		return getInspectLink(item.getBox().getOrder(), inspectorPath);
	}
	
	/**
	 * @param absolutePath File that should be opened with the default program.
	 */
	public static String getOpenFileLink(String absolutePath) {
		// The path is appended without encoding; LinkHandler URL-decodes the whole link before
		// CoreLinkHandler splits it.
		return "http://readyshipper/core/open file/" + absolutePath; 
	}
}
