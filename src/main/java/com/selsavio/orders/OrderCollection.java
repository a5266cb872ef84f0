package com.selsavio.orders;

import com.selsavio.util.Bag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An assortment of orders.
 * 
 * This is basically just a Bag that also tracks each order's ID. It doesn't
 * allow duplicate order IDs.
 */
public class OrderCollection implements Iterable<Order> {
    private static Logger trace = Logger.getLogger("trace");

    /**
     * The bag holds the orders in their current order, and the map indexes the same instances by
     * id. Every change must update both, or indexOfId fails with an AssertionError.
     */
    private final Bag<Order> orders = new Bag<Order>();
    private final HashMap<String, Order> idToOrderMap = new HashMap<String, Order>();

    public OrderCollection() {
    }

    /**
     * Copy constructor that adds a clone of each order of the given
     * collection.
     */
    @Deprecated
    public OrderCollection(OrderCollection orig) {
        this();

        // Each clone is added with addOrder, so the copy gets the same null and duplicate-id
        // checks. A rejection is treated as a broken source and turned into an Error.
        for (Iterator<Order> i = orig.orders.iterator(); i.hasNext();) {
            try {
                addOrder((Order) i.next().clone());
            } catch (InvalidOrderData e) {
                throw new Error("Malformed OrderCollection!");
            }
        }
    }

    /**
     * @param o
     *            the order to add. This must not already exist in the list.
     * @throws InvalidOrderData
     *             if the order is null or a different order with the same ID
     *             already exists in the collection
     */
    public void addOrder(Order o) throws InvalidOrderData {
        if (o == null) {
            throw new InvalidOrderData("Attempt to add null order.");
        }
        // Adding the same instance again is a no-op. The check is by identity, so only a different
        // instance with an equal id is rejected.
        if (idToOrderMap.containsKey(o.getId())) {
            // ignore if order already in the collection
            if (idToOrderMap.get(o.getId()) != o) {
                throw new InvalidOrderData("Attempt to add an existing order.");
            }
            return;
        }
        idToOrderMap.put(o.getId(), o);
        orders.add(o);
    }

    /**
     * @param o
     *            the order to add. If an order with the same ID already exists
     *            in the collection, it is replaced.
     * @throws IllegalArgumentException
     *             if the given order is null
     */
    public void replaceOrAddOrder(Order o) {
        if (o == null) {
            throw new IllegalArgumentException("Attempt to add null order.");
        }

        // A replacement goes through set, so the new order takes the old one's position in the
        // bag.
        int index = indexOfId(o.getId());
        if (index > -1) {
            set(index, o);
        } else {
            // no order in list with same id found
            // just add it
            idToOrderMap.put(o.getId(), o);
            orders.add(o);
        }
    }

    /**
     * @param id
     *            the id to search for
     * @return the index of the order with the given trueorder id or -1 if it
     *         can't be found
     */
    public int indexOfId(String id) {
        // The map answers a missing id without a scan. A hit still needs a linear identity scan to
        // find the position.
        Order o = idToOrderMap.get(id);
        if (o == null) {
            return -1;
        }

        for (int i = 0; i < orders.size(); ++i) {
            if (o == orders.get(i)) {
                return i;
            }
        }

        // Reached only when the map holds an order the bag does not, meaning the two structures
        // have drifted apart.
        throw new AssertionError("Mismatch between order map and actual order list.");
    }

    /**
     * Allow iteration over each order.
     */
    @Override
    public Iterator<Order> iterator() {
        return orders.iterator();
    }

    /**
     * @return the number of orders in the collection
     */
    public int size() {
        return orders.size();
    }

    /**
     * Make sure that the order vector has room for n many elements. This is
     * passed through to the internal bag.
     * 
     * @param n
     *            the number of elements to reserve space for
     */
    public void ensureCapacity(int n) {
        orders.ensureCapacity(n);
    }

    /**
     * @param i
     *            the index of the order to return
     * @return the order
     */
    public Order get(int i) {
        return orders.get(i);
    }

    /**
     * Remove and return an element from the collection. If no elements are in
     * the collection, it will return null. This will never throw an exception
     * though it will be synchronized.
     * 
     * @return the next order in the collection or null if the collection is
     *         empty.
     */
    public synchronized Order pop() {
        // Only pop is synchronized, so it excludes other pops but not concurrent adds, sets or
        // clears.
        if (orders.size() == 0) {
            return null;
        }

        // Takes from index 0, so orders come out in the bag's current order, first first.
        Order o = orders.get(0);
        idToOrderMap.remove(o.getId());
        orders.remove(0);
        return o;
    }

    public void clear() {
        orders.clear();
        idToOrderMap.clear();
    }

    /**
     * A set method. This make sure the map is kept up to date.
     * @see Bag#set
     */
    protected void set(int i, Order n) {
        // replaceOrAddOrder calls this only at the index found for the same id, so the map entry
        // being overwritten is the old order's.
        idToOrderMap.put(n.getId(), n);
        orders.set(i, n);
    }

    /**
     * Approximates equality between two OrderCollections
     * 
     * @return true if both order collections represent an identical set of
     *         orders
     */
    @Override
    public boolean equals(Object oother) {
        // Comparison ignores order. Each order here must match a distinct element of the other by
        // Order.equals, so [A, B] equals [B, A].
        if (!(oother instanceof OrderCollection)) {
            return false;
        }
        OrderCollection other = (OrderCollection) oother;

        if (orders.size() != other.orders.size()) {
            trace.debug("Size difference: " + orders.size() + " vs " + other.orders.size());
            return false;
        }
        // Two empty collections are equal.
        if (orders.size() == 0) {
            return true;
        }

        ArrayList<Order> a1 = new ArrayList<Order>();
        a1.addAll(orders);
        // This is a copy, so matched elements can be removed without touching the other
        // collection. Removal stops one element there matching two here. The cost is about n²
        // comparisons.
        LinkedList<Order> a2 = new LinkedList<Order>(other.orders);

        for (int i = 0; i < a1.size(); ++i) {
            int j = a2.indexOf(a1.get(i));
            if (j == -1) {
                trace.debug("Unable to find " + a1.get(i) + ".");
                return false;
            }
            a2.remove(j);
        }

        return true;
    }

    /**
     * Prints every difference to standard output. Nothing is returned.
     */
    public void dumpDifferences(OrderCollection other) {
        // stop after reporting unequal sizes
        if (size() != other.size()) {
            System.out.println("Different number of orders: " + size() + " orders in first collection and " + other.size()
                    + " in second collection.");
            return;
        }

        // Orders are paired by position, not by id. Pairs with different ids are reported and
        // their fields are skipped.
        Iterator<Order> fi = this.iterator();
        Iterator<Order> si = other.iterator();
        while (fi.hasNext()) {
            Order o1 = fi.next();
            Order o2 = si.next();

            if (!(o1.getId().equals(o2.getId()))) {
                // TODO: Should it attempt to sort them first?
                System.out.println("Different orders in collection: " + o1.getId() + " and " + o2.getId());
                continue;
            } else {
                System.out.println("Comparing " + o1.getId());
            }

            // trueid, just to make sure
            printDiff("trueid", o1.getTrueId().toString(), o2.getTrueId().toString());

            // Order number
            printDiff("order number", o1.getOrderNumberEffective().toString(), o2.getOrderNumberEffective().toString());

            // Aliases
            Iterator aliases1 = o1.aliasIterator();
            // Aliases are compared pairwise in iteration order. Only the first surplus alias on
            // either side is printed.
            Iterator aliases2 = o2.aliasIterator();
            while (aliases1.hasNext()) {
                String a1alias = (String) aliases1.next();
                // Check to make sure we haven't run out of o2's aliases; break if we have
                if (!aliases2.hasNext()) {
                    System.out.println("Unequal number of aliases: o1 has at least " + a1alias + " which o2 doesn't.");
                    break;
                }
                String a2alias = (String) aliases2.next();
                printDiff("alias", a1alias, a2alias);
            }
            // Check to make sure o2 hasn't had any additional aliases
            if (aliases2.hasNext()) {
                System.out.println("Unequal number of aliases: o2 has at least " + (String) aliases2.next() + " which o1 doesn't.");
            }

            // Order total (with 2 decimal places)
            printDiff("total", o1.getCalculatedTotal().toStringWithDecimals(2), o2.getCalculatedTotal().toStringWithDecimals(2));

            // Tax
            printDiff("billed tax", o1.getTax().toStringWithDecimals(2), o2.getTax().toStringWithDecimals(2));

            // Billed Shipping cost
            printDiff("billed ship cost", o1.getBilledShipCost().toStringWithDecimals(2), o2.getBilledShipCost().toStringWithDecimals(2));

            // Actual shipping cost
            printDiff("actual ship cost", o1.getActualShipCost().toStringWithDecimals(2), o2.getActualShipCost().toStringWithDecimals(2));

            // Order time
            printDiff("order time", o1.getHumanTime(), o2.getHumanTime());

            // Imported time
            printDiff("import time", o1.getHumanImportTime(), o2.getHumanImportTime());


            // Ship time
            printDiff("ship time", o1.getHumanShipTime(), o2.getHumanShipTime());
            
            
            // Shipping address
            printDiff("ship address", o1.getShippingAddress().toString(), o2.getShippingAddress().toString());

            // Billing address
            printDiff("bill address", o1.getBillingAddress().toString(), o2.getBillingAddress().toString());

            // Shipping type
            printDiff("ship type", o1.getShipType().toString(), o2.getShipType().toString());

            // has shipped
            if (o1.hasShipped() != o2.hasShipped()) {
                System.out.print("Difference in shipping status. o1 has shipped: ");
                System.out.println(o1.hasShipped());
            }

            // has to ship
            if (o1.hasToShip() != o2.hasToShip()) {
                System.out.print("Difference in to ship status. o1 has to ship: ");
                System.out.println(o1.hasToShip());
            }

            // archived
            if (o1.isArchived() != o2.isArchived()) {
                System.out.print("Difference in archive status. o1 has archived: ");
                System.out.println(o1.isArchived());
            }

            // editable
            if (o1.isEditableEffective() != o2.isEditableEffective()) {
                System.out.print("Difference in editable status. o1 has editable: ");
                System.out.println(o1.isEditableEffective());
            }

            // source
            printDiff("source", o1.getSource().toString(), o2.getSource().toString());

            // Go per item for item details
            Iterator fii = o1.iterator();
            while (fii.hasNext()) {
                // Get the first item
                OrderItem oi1 = (OrderItem) fii.next();

                // Now iterate through the list from order2, expecting there to be a match
                Iterator sii = o2.iterator();
                // Pairs each item of o1 with the first item of o2 that has the same part number
                // text. Repeated part numbers in o2 all pair with that first one.
                OrderItem oi2 = null;
                while (sii.hasNext()) {
                    // Store the candidate item; stop once it matches
                    OrderItem candidate = (OrderItem) sii.next();
                    if (oi1.getPartNumber().toString().equals(candidate.getPartNumber().toString())) {
                        oi2 = candidate;
                        break;
                    }
                }
                if (oi2 == null) {
                    System.out.println("Item " + oi1.getPartNumber() + " in o1 has no matching item in o2.");
                    continue;
                }

                // initial screen
                System.out.println("Comparing " + oi1.getPartNumber() + " to " + oi2.getPartNumber());

                // Item Code
                printDiff("Item code", oi1.getPartNumber().toString(), oi2.getPartNumber().toString());

                // ID
                printDiff("Item ID", oi1.getItemId().toString(), oi2.getItemId().toString());

                // Description
                printDiff("Description", oi1.getEffectiveDescription().toString(), oi2.getEffectiveDescription().toString());

                // Pick Location
                printDiff("Pick Location", oi1.getEffectivePickLocation().toString(), oi2.getEffectivePickLocation().toString());

                // Quantity
                printDiff("Quantity", String.valueOf(oi1.getQuantity()), String.valueOf(oi2.getQuantity()));

                // Taxable
                printDiff("Taxable", oi1.getTaxable().toString(), oi2.getTaxable().toString());

                // Unit Price
                printDiff("Unit Price", oi1.getEffectiveUnitPrice().toStringWithDecimals(2), oi2.getEffectiveUnitPrice().toStringWithDecimals(2));

                // URL
                printDiff("URL", oi1.getEffectiveUrl().toString(), oi2.getEffectiveUrl().toString());

                // Weight
                printDiff("Weight", oi1.getTotalEffectiveWeight().toStringWithDecimals(2), oi2.getTotalEffectiveWeight().toStringWithDecimals(2));
            }
        }
    }

    /**
     * Compares with String.equals, so d1 must not be null. Returns whether a difference was
     * printed.
     */
    private boolean printDiff(String type, String d1, String d2) {
        if (!d1.equals(d2)) {
            System.out.println("Different " + type + " found: " + d1 + " and " + d2 + ".");
            return true;
        }
        return false;
    }

    public void dumpStructure() {
        System.out.println("Contents of OrderCollection:");

    	for(Iterator<Order> i = iterator(); i.hasNext();) {
            Order o = i.next();

            // show the label and effective order id
            System.out.print("Order '" + o.getId() + "'");

    		// show any aliases
            Iterator aliases = o.aliasIterator();
    		if(aliases.hasNext()){
    			// Aliases print as " 'a' : 'b' :", with every alias followed by a colon.
    			String sAlias = "";
    			while(aliases.hasNext()){
    				sAlias += " '" + (String)aliases.next() + "' :";
    			}
    			System.out.println(" also known as" + sAlias);
    		}else{
    			System.out.println();
    		}

        	// show order time
        	System.out.println("  Order was placed at " + o.getHumanTime() + ".");
        	
            // show ship time
        	System.out.println("  Order was shipped at " + o.getHumanShipTime() + ".");


        	// show ship address
        	System.out.println("  Order shipping address:");
        	System.out.println(o.getShippingAddress());

        	// show ship type
        	System.out.println("  Type of shipping requested: " + o.getShipType());

        	// show bill address
        	System.out.println("  Order billing address:");
        	System.out.println(o.getBillingAddress());

        	// show box info
            for(Iterator boxes = o.boxIterator(); boxes.hasNext();){
            	OrderBox iBox = (OrderBox)boxes.next();

            	// box number and base text
            	String sItems = "  Box " + iBox.getBoxNumber() + ":" + "\n";

            	// show all items within box
            	for(Iterator items = iBox.itemIterator(); items.hasNext();){
            		sItems += ((OrderItem)items.next()).toString() + "\n";
            	}

                System.out.print(sItems);

            }

            System.out.println("  Total order price is $" + o.getCalculatedTotal() + ".");
    	}
    }

    @Override
    public String toString() {
        String res = "[OrderCollection ";
        for(Order o : this) {
            res += o.toString() + " ";
        }

        return res + "]";
    }

    /**
     * Sort the orders by the using the given comparator.
     * 
     * @param comp
     *            the comparator to use
     * @param reverse
     *            if true, sort in reverse order
     */
    public void sortBy(Comparator<Order> comp, boolean reverse) {
        // Collections.sort is stable, so orders that compare equal keep their current relative
        // order in both directions. Only the bag is reordered; the map stores no positions.
        Comparator<Order> virtComp = reverse ? Collections.reverseOrder(comp) : comp;
        Collections.sort(orders, virtComp);
    }

    /**
     * Returns a new list, so changing it leaves this collection alone. The Order instances are
     * shared, not copied.
     */
    public List<Order> asList() {
        ArrayList<Order> orders = new ArrayList<Order>();
        for(Order o : this) {
            orders.add(o);
        }
        return orders;
    }
}
