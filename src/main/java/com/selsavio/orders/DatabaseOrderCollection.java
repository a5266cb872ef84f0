/*
 * Loads and stores orders, together with their aliases, addresses, custom fields and boxes (with
 * ship options, box custom fields and items), on top of the in-memory list kept by
 * OrderCollection. populate reads the order rows for a search set, then queries each child table
 * per order and per box, and merges the finished orders into the collection only at the end. save
 * first calls findCollisions, which fills two parallel fields with the stored trueids and
 * namespace/id pairs of unsaved orders. It then inserts or updates each orders row through
 * order2db, writes the children under the resulting trueid and commits order by order. The static
 * helpers delete orders across all eight tables in batches, or check the database version and
 * trial-load a few orders.
 */
package com.selsavio.orders;

import com.selsavio.data.OrderBuffer;
import com.selsavio.db.Database;
import com.selsavio.db.UnknownDatabase;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderDeletedEvent;
import com.selsavio.events.OrderSavedEvent;
import com.selsavio.util.Bag;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.Debug;
import com.selsavio.util.SUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.log4j.Logger;

/**
 * populate, save and deleteOrdersByTrue each take their own connection from Database.getInstance()
 * and close it in a finally block, so no connection is kept between calls.
 */
public class DatabaseOrderCollection extends OrderCollection {

    /**
     * Only findCollisions writes to this logger, once for each stored order it finds with a
     * clashing namespace and id.
     */
    private static final org.apache.log4j.Logger trace = org.apache.log4j.Logger.getLogger("trace");

    /**
     * Entries 1, 2 and 3 read as the descriptions of CHANGE_USER_SAVE, CHANGE_ORDERS_SHIPPED and
     * CHANGE_ORDERS_IMPORTED when indexed by those codes.
     */
    public static final String[] CHANGE_TYPES = {
        "orders were changed",
        "user saved changes to database",
        "orders were shipped",
        "orders were imported"
    };

    public static final int CHANGE_UNKNOWN = 0;
    public static final int CHANGE_USER_SAVE = 1;
    public static final int CHANGE_ORDERS_SHIPPED = 2;
    public static final int CHANGE_ORDERS_IMPORTED = 3;
    public static final int CHANGE_ORDERS_UPDATED = 4;
    public static final int CHANGE_ORDERS_CREATED = 5;

    /**
     * The update codes are distinct powers of two, so they can be combined as bit flags; for
     * example UPDATE_TOSHIP | UPDATE_QUICKBOOKS is 5 and still tests true for both bits.
     */
    public static final int UPDATE_TOSHIP = 1;
    public static final int UPDATE_SHIPPED = 2;
    public static final int UPDATE_QUICKBOOKS = 4;

    /**
     * Order count used when simpleDataVerification is called without an argument.
     */
    private static final int DEFAULT_VERIFY_NUMBER = 3;
    /**
     * Number of queued ids after which deleteOrdersByTrue flushes its eight delete batches.
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * trueList and namespaceAndIdList are parallel: position k in both describes the same stored
     * order. Each call to findCollisions replaces them, and save reads them right after that call.
     */
    private ArrayList<Integer> trueList;
    private ArrayList<NamespaceAndId> namespaceAndIdList;

    /**
     * Number of units that were saved in the most recent call to <code>save()</code>.
     */
    public int unitsSaved = 0;

    public DatabaseOrderCollection() throws SQLException,UnknownDatabase {
        super();
    }

    public DatabaseOrderCollection(OrderCollection orig) throws SQLException,UnknownDatabase {
        super(orig);
    }

    /**
     * Reads the single 'dbversion' row from the config table and accepts only the value SMDB1.4;
     * both a missing row and any other value end in UnknownDatabase, and the connection is closed
     * either way.
     */
    private void checkDatabaseVersion() throws SQLException,UnknownDatabase {
        Connection c = null;
        Statement s = null;
        ResultSet rs = null;

        try {
            c = Database.getInstance().getConnection();
            s = c.createStatement();
            rs = s.executeQuery("SELECT value FROM config WHERE name='dbversion'");
            // An empty result means the config table has no version entry at all, which is treated
            // as an unrecognised database.
            if (!rs.next()) {
                throw new UnknownDatabase("No version string found.");
            }
            
            // Only SMDB1.4 is accepted; known older versions are reported as old,
            // anything else as unknown.
            String dbv = rs.getString("value");
            if (dbv.equals("SMDB1.1")) {
                throw new UnknownDatabase("You have an old SelsaVio database.");
            } else if (dbv.equals("SMDB1.2")) {
                throw new UnknownDatabase("You have an old SelsaVio database.");
            } else if (dbv.equals("SMDB1.3")) {
                throw new UnknownDatabase("You have an old SelsaVio database.");
            } else if (!dbv.equals("SMDB1.4")) {
                throw new UnknownDatabase("Unknown database type: " + dbv + ".");
            }
        } finally {
            Database.safeClose(rs, s, c);
        }
    }

    /**
     * Populate all orders matching a particular search set into this collection. Orders
     * already in the collection with the same ID are replaced only if <code>replace</code> is set.
     */
    public void populate(SearchSet ss,boolean replace) throws SQLException,OrdersExist,InvalidOrderData {
        // This one connection is shared by the order query and by every child-table query below,
        // and it is closed only in the finally block at the end.
        Connection c = Database.getInstance().getConnection();
        try {
            // The search set receives the connection and the column list; the iterator hands back
            // the result set once per row and returns null when the rows run out, which ends the
            // loop below.
            SearchIterator si = ss.executeQuery(c,"SELECT DISTINCT orders.trueid, orders.namespace, orders.id, "
                    + "subtotal, subtotal_currency, tax, tax_currency, numid, "
                    + "shipping, shipping_currency, billedshipping, billedshipping_currency,"
                    + "total, total_currency, ordertime, importtime, shiptime, futureshiptime, shiptype, message,"
                    + "truestatus, archived, editable, source, shipvia, printed_at ");

            // NOTE: In this first loop, we create lots of fresh Order objects and store them but DO NOT
            // add them yet.
            ArrayList<Order> newOrders = new ArrayList<Order>(1);
            ArrayList<Integer> newOrdersTrueIds = new ArrayList<Integer>(1);

            ResultSet rs;
            while ((rs = si.next()) != null) {
                Order o = new Order();
                o.setNamespace(rs.getString("namespace"));
                o.setId(rs.getString("id"));
                // DBInt and the other DB* wrappers are built straight from the named column, so
                // each order's trueid is available for the child queries that follow.
                o.setTrueId(new DBInt(rs,"trueid"));
                o.setTax(new DBMoney(rs,"tax"));
                o.setSubTotal(new DBMoney(rs,"subtotal"));
                o.setTotal(new DBMoney(rs,"total"));
                o.setActualShipCost(new DBMoney(rs,"shipping"));
                o.setBilledShipCost(new DBMoney(rs,"billedshipping"));
                o.setTime(rs.getLong("ordertime"));
                o.setImportTime(new DBLong(rs,"importtime"));
                o.setShipTime(new DBLong(rs,"shiptime"));
                o.setFutureShipTime(new DBLong(rs,"futureshiptime"));
                o.setShipType(new DBString(rs,"shiptype"));
                o.setMessage(new DBString(rs,"message"));
                o.setShipVia(new DBString(rs,"shipvia"));
                o.setOrderNumber(new DBLong(rs,"numid"));
                // The archived and editable flags are stored as integers; any nonzero value reads
                // as true.
                o.setArchived(rs.getInt("archived") != 0);
                o.setEditable(rs.getInt("editable") != 0);
                o.setTrueStatus(rs.getInt("truestatus"));
                o.setSource(new DBString(rs, "source"));
                o.setPrintDate(new DBDate(rs, "printed_at"));
                newOrders.add(o);
                newOrdersTrueIds.add(new Integer(rs.getInt("trueid")));
            }

            // The order rows are read; close the result set before loading the child objects.
            Database.safeClose(rs);
    
            // Each order costs one alias query keyed on its trueid, so loading 50 orders runs 50
            // alias queries.
            for (Order o : newOrders) {
                OrderAlias[] aliases;
                aliases = OrderAliasPeer.getInstance().loadAliases(c, new SearchSet("aliases","trueid="+o.getTrueIdLong()));
                o.setAliases(aliases);
            }

            // Addresses are sorted by their one-letter type code: "s" shipping, "b" billing, "f"
            // from; save writes these same codes back before storing addresses.
            for (Order o : newOrders) {
                OrderAddress[] addresses = OrderAddressPeer.getInstance().loadAddresses(c, new SearchSet("addresses","trueid="+o.getTrueIdLong()));
                for (OrderAddress address : addresses) {
                    if (address.getType().toString().equals("s")) {
                        o.setShippingAddress(address);
                    } else if (address.getType().toString().equals("b")) {
                        o.setBillingAddress(address);
                    } else if (address.getType().toString().equals("f")) {
                        o.setFromAddress(address);
                    } else {
                        // Throwing here ends populate before the merge loop, so an unknown address
                        // type leaves the collection as it was.
                        throw new InvalidOrderData("Unknown address field found.");
                    }
                }
                OrderBox[] boxes = OrderBoxPeer.getInstance().loadOrderBoxes(c, new SearchSet("boxes","trueid="+o.getTrueIdLong()));
                for (OrderBox box : boxes) {
                    o.addBox(box,false);
                }
                SearchSet ss2 = new SearchSet("custom_fields","trueid="+o.getTrueIdLong());
                OrderCustomField[] cfs = OrderCustomFieldPeer.getInstance().loadCustomFields(c,ss2);
                o.setCustomFields(cfs);
            }
        
            // Runs only after all boxes are attached, since it walks o.getBoxes(); each box costs
            // three queries (options, box custom fields, items), so an order with 2 boxes costs 6.
            for (Order o : newOrders) {
                for (OrderBox b : o.getBoxes()) {
                    SearchSet ssO = new SearchSet("box_options","trueid="+o.getTrueIdLong()+" AND boxnumber="+b.getBoxNumber());
                    OrderBoxShipOptions[] options = OrderBoxShipOptionsPeer.getInstance().loadBoxShipOptions(c, ssO);
                    // When several option rows match a box, only the first is used; when none
                    // match, the box keeps whatever options it already had.
                    if (options.length > 0) {
                        b.setOptions(options[0]);
                    }
                    SearchSet ss2 = new SearchSet("box_custom_fields","trueid="+o.getTrueIdLong()+" AND boxnumber="+b.getBoxNumber());
                    OrderBoxCustomField[] cfs = OrderBoxCustomFieldPeer.getInstance().loadCustomFields(c,ss2);
                    b.setCustomFields(cfs);
                    SearchSet ssItems = new SearchSet("items","trueid="+o.getTrueIdLong()+" AND boxnumber="+b.getBoxNumber());
                    OrderItem[] items = OrderItemPeer.getInstance().loadItems(c, ssItems);
                    for (OrderItem item : items) {
                        b.addItem(item);
                    }
                }
            }

            // Merging happens only after every child row has loaded, so a failure in any earlier
            // query adds nothing to the collection.
            for (int i=0;i < newOrders.size();i++) {
                Order o = newOrders.get(i);
                // The lookup passes only the id, not the namespace; a match keeps the existing
                // order unless replace is true, in which case the new one takes its slot.
                int index = indexOfId(o.getId());
                if (index == -1) {
                    addOrder(o);
                } else {
                    if (replace) {
                        set(index,o);
                    }
                }
                // Clearing the dirty flags marks the loaded state as matching the database, so a
                // later save skips the orders row for these orders unless they are changed again.
                // The flags are also cleared on orders that were not added.
                o.setDirtyRecursive(false);
            }
        } finally {
            Database.safeClose(c);
        }
    }

    /**
     * Save all orders into the database.  
     * 
     * @param replace Whether to replace existing orders with the same ID. If this value is false
     *  and orders already exist, an OrdersExist is thrown and no action is performed.
     */
    public void save(boolean replace) throws SQLException,OrdersExist {
        // The counter restarts at 0 on every call, so after a failure partway through it counts
        // only the orders committed before the failure.
        this.unitsSaved = 0;
        // An empty collection returns before any connection is opened.
        if (this.size() == 0) {
            return;
        }
        Connection c = Database.getInstance().getConnection();
        try {
            // Only orders without a trueid are checked against the database; orders that already
            // have one are updated in place below.
            boolean got = findCollisions(c);
            // findCollisions() fills trueList and namespaceAndIdList.
            if (got) {
                // With replace false, any collision stops the save before anything is written, and
                // the exception carries both parallel lists.
                if (!replace) {
                    throw new OrdersExist(trueList,namespaceAndIdList);
                }
            }
            
            Iterator<Order> i = this.iterator();
            while(i.hasNext()) {
                Order o = i.next();
                // A missing import time is filled with the current time in whole seconds, e.g.
                // 1700000000123 ms becomes 1700000000.
                if(!o.getImportTime().isSet()){
                    o.setImportTime(new DBLong(System.currentTimeMillis() / 1000L));
                }
                PreparedStatement s = null;
                // repTrueId stays -1 for a new order and otherwise holds the key of the row to
                // UPDATE; the check after the write depends on this value.
                long repTrueId = -1;
                // In some cases, we're going to be replacing a row, because we either know exactly
                // which row to replace, or because we know ahead of time that a row exists and we want
                // to replace it.
                if (o.getTrueId().isSet()) {
                    repTrueId = o.getTrueIdLong();
                } else {
                    // A colliding order with the same namespace and id is deleted before inserting.
                    int k = namespaceAndIdList.indexOf(new NamespaceAndId(o.getNamespace(), o.getId()));
                    // k is the index in namespaceAndIdList, and the same index in trueList gives
                    // the stored row's trueid; that orders row is deleted so the INSERT below does
                    // not duplicate it.
                    if (k != -1) {
                        deleteOrder(c, trueList.get(k).longValue());
                    }
                }

                // New orders are always written, while stored ones are written only when
                // isDirtySpecific reports a change; an unchanged stored order skips straight to
                // its children with repTrueId as its key.
                if ((!o.getTrueId().isSet()) || (o.isDirtySpecific())) {
                    try {
                        if (repTrueId != -1) {
                            String statement = "UPDATE orders SET subtotal=?, subtotal_currency=?, "
                                    + "tax=?, tax_currency=?, shipping=?, shipping_currency=?, billedshipping=?, "
                                    + "billedshipping_currency=?, total=?, total_currency=?, ordertime=?, shiptype=?, " +
                                    "message=?, truestatus=?, numid=?, archived=?, editable=?, source=?, " +
                                    "shipvia=?, shiptime=?, futureshiptime=?, importtime=?," +
                                    "namespace=?, id=?, printed_at=? ";
                            // 25 SET placeholders precede the WHERE clause, so the trueid binds as
                            // parameter 26; order2db fills parameters 1 to 25 in the same column
                            // order for both statements.
                            s = c.prepareStatement(statement + " WHERE trueid=?", Statement.RETURN_GENERATED_KEYS);
                            s.setLong(26, repTrueId);
                        } else {
                            // The INSERT lists the same 25 columns in the same order as the
                            // UPDATE, so order2db can bind either statement.
                            s = c.prepareStatement("INSERT INTO orders(subtotal, subtotal_currency, " +
                                "tax, tax_currency, shipping, shipping_currency, billedshipping, billedshipping_currency, " +
                                "total, total_currency, ordertime, shiptype, message, truestatus, " +
                                "numid, archived, editable, source, shipvia, shiptime, futureshiptime, " +
                                "importtime, namespace, id, printed_at) " +
                                // Hardcoded number of parameters
                                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
                        }
                        // Fill in the parameters
                        order2db(o,s);
                    } finally {
                        // The statement is closed right after order2db has executed it and read
                        // its generated keys.
                        Database.safeClose(s);
                    }
                }

                // After the INSERT, this trueId should be set.  (It should have been set prior
                // if we were using the UPDATE).  Get it out, and set all the attached items to use it.
                long newTrue = o.getTrueIdLong();
                // For an update the key must not change; a different trueid after order2db means
                // the UPDATE reported a new generated key.
                if ((repTrueId != -1) && (newTrue != repTrueId)) {
                    throw new AssertionError("Update generated new PK: " + newTrue + ", " + repTrueId);
                }
                repTrueId = newTrue;

                // Stored aliases that are no longer in the order are removed only when the order
                // itself is marked changed; the current aliases are then saved in every case.
                if (o.isDirtySpecific()) {
                    OrderAliasPeer.getInstance().removeAliasesInOrderExcept(c,repTrueId,o.getAliasesBag());
                }

                for (OrderAlias alias : o.getAliasesBag()) {
                    alias.setTrueid(new DBLong(newTrue));
                    OrderAliasPeer.getInstance().save(c, alias);
                }

                // The type codes are written onto the three address objects before saving, so that
                // populate can sort them back into shipping, billing and from.
                o.getShippingAddress().setType(new DBString("s"));
                o.getBillingAddress().setType(new DBString("b"));
                o.getFromAddress().setType(new DBString("f"));
                OrderAddress[] addresses = {o.getShippingAddress(),o.getBillingAddress(),o.getFromAddress()};

                if (o.isDirtySpecific()) {
                    // The three current addresses are passed as the set to keep; any other stored
                    // address rows for this trueid are removed.
                    OrderAddressPeer.getInstance().removeAddressesInOrderExcept(c,repTrueId,Arrays.asList(addresses));
                }

                for (OrderAddress address : addresses) {
                    address.setTrueid(new DBLong(newTrue));
                    OrderAddressPeer.getInstance().save(c,address);
                }

                if (o.isDirtySpecific()) {
                    // Order-level custom fields follow the same pattern: stale rows are removed
                    // when the order is changed, then every current field is saved under newTrue.
                    OrderCustomFieldPeer.getInstance().removeCustomFieldsInOrderExcept(c,newTrue,o.getCustomFieldsCopy());
                }

                for (OrderCustomField cf : o.getCustomFieldsCopy()) {
                    cf.setTrueid(new DBLong(newTrue));
                    OrderCustomFieldPeer.getInstance().save(c,cf);
                }

                // Boxes that are not renumbered are kept; if any box was renumbered, all are removed first.
                if (o.isDirtySpecific()) {
                    // A single renumbered box is enough to set the flag, because stored rows keyed
                    // by the old box numbers would no longer match.
                    boolean forceClear = false;
                    for (OrderBox b : o.getBoxesBag()) {
                        if (b.isRenumbered()) {
                            forceClear = true;
                        }
                    }
                    if (!forceClear) {
                        OrderBoxPeer.getInstance().removeBoxesInOrderExcept(c,newTrue,o.getBoxesBag());
                    } else {
                        // Passing an empty Bag keeps nothing, so every stored box for this trueid
                        // is removed before the boxes are saved again.
                        OrderBoxPeer.getInstance().removeBoxesInOrderExcept(c,newTrue,new Bag<OrderBox>());
                    }
                }

                // Boxes are visited from the last index down to 0; getBox(b) must return a box for
                // every index, or the save stops with an AssertionError.
                for (int b=o.getBoxes().length-1;b >= 0;b--) {
                    OrderBox thisBox = o.getBox(b);
                    if (thisBox == null) {
                         throw new AssertionError("Unsaved order has incorrect box numbering");
                    }
                    // The ship options are stamped with the order's trueid and the box's number
                    // before saving, so populate can find them again by trueid and boxnumber.
                    OrderBoxShipOptions bso = thisBox.getOptions();
                    bso.setTrueid(new DBLong(newTrue));
                    bso.setBoxNumber(thisBox.getBoxNumber());
                    // Each box's child tables are cleared of stale rows only when that box itself
                    // is marked changed, independent of the order's flag.
                    if (thisBox.isDirtySpecific()) {
                        OrderBoxShipOptionsPeer.getInstance().removeShipOptionsInBoxExcept(
                                c,newTrue,thisBox.getBoxNumber().asInt(),
                                Arrays.asList(new OrderBoxShipOptions[] {bso}));
                    }
                    OrderBoxShipOptionsPeer.getInstance().save(c, bso);

                    if (thisBox.isDirtySpecific()) {
                        OrderBoxCustomFieldPeer.getInstance().removeCustomFieldsInBoxExcept(
                                c,newTrue,thisBox.getBoxNumber().asInt(),thisBox.getCustomFieldsBag());
                    }

                    for (OrderBoxCustomField cf : thisBox.getCustomFieldsBag()) {
                        cf.setTrueid(new DBLong(newTrue));
                        cf.setBoxNumber(thisBox.getBoxNumber());
                        OrderBoxCustomFieldPeer.getInstance().save(c,cf);
                    }

                    if (thisBox.isDirtySpecific()) {
                        OrderItemPeer.getInstance().removeItemsInBoxExcept(
                                c,newTrue,thisBox.getBoxNumber().asInt(),thisBox.getItemsBag());
                    }

                    for (OrderItem item : thisBox.getItemsBag()) {
                        item.setTrueid(new DBLong(newTrue));
                        OrderItemPeer.getInstance().save(c, item);
                    }

                    // The box row is saved last, after its options, custom fields and items have
                    // been written under the same trueid and box number.
                    thisBox.setTrueid(new DBLong(newTrue));
                    OrderBoxPeer.getInstance().save(c, thisBox);
                }

                // Each order is committed separately, so if a later order fails, the orders
                // already committed stay in the database.
                c.commit();
                // end of order save
                o.setDirty(false);
                // The saved event goes out only after the commit and after the dirty flag is
                // cleared.
                EventManager.sendEvent(new OrderSavedEvent(o));
                this.unitsSaved++;
            }
        } catch (SQLException x) {
            throw x;
        } catch (OrdersExist x) {
            throw x;
        } finally {
            Database.safeClose(c);
        }
    }


    /** Helper method to fill in an order row from an Order. */
    private void order2db(Order o,PreparedStatement s) throws SQLException {
        // Money values each take two positions, amount then currency, hence the extra p++:
        // subtotal 1, tax 3, shipping 5, billed shipping 7, total 9, then ordertime 11 up to
        // shipvia 19.
        int p = 1;
        o.getSubTotal().fillIn(s,p++);
        p++;
        o.getTax().fillIn(s,p++);
        p++;
        o.getActualShipCost().fillIn(s,p++);
        p++;
        o.getBilledShipCost().fillIn(s,p++);
        p++;
        o.getTotal().fillIn(s,p++);
        p++;
        s.setLong(p++,o.getTime());
        o.getShipType().fillIn(s,p++);
        o.getMessage().fillIn(s,p++);
        s.setInt(p++,o.getTrueStatus());
        o.getOrderNumberEffective().fillIn(s,p++);
        s.setInt(p++,o.isArchived() ? 1 : 0);
        s.setInt(p++,o.isEditableEffective() ? 1 : 0);
        o.getSource().fillIn(s, p++);
        o.getShipVia().fillIn(s, p++);
        // From here the positions are fixed: shiptime 20, futureshiptime 21, importtime 22,
        // namespace 23, id 24, printed_at 25, which continues straight on from p = 20.
        o.getShipTime().fillIn(s, 20);
        o.getFutureShipTime().fillIn(s, 21);
        o.getImportTime().fillIn(s, 22);
        new DBString(o.getNamespace()).fillIn(s, 23);
        s.setString(24,o.getId());
        o.getPrintDate().fillIn(s, 25);

        // The statement runs here, so all 25 parameters, plus the WHERE key for an UPDATE, must be
        // bound before this call.
        s.executeUpdate();
        ResultSet rs = s.getGeneratedKeys();
        try {
            // Only the first generated key is read; if no key comes back, the order keeps its
            // current trueid.
            if (rs.next()) {
                int i = rs.getInt(1);
                // On SQLite a generated key of 0 is ignored and the existing trueid is kept.
                if ((!Database.isSqlite()) || (i != 0)) {
                    o.setTrueId(new DBInt(i));
                }
            }
        } finally {
            Database.safeClose(rs);
        }
    }

    /**
     * Removes only the orders row for this trueid, on the caller's connection and without
     * committing; save calls it before inserting a replacement.
     */
    protected static void deleteOrder(Connection c, long trueid) throws SQLException {
        QueryRunner qr = new QueryRunner();
        qr.update(c,"DELETE FROM orders WHERE trueid=?",trueid);
    }

    /**
     * Delete orders and all their child rows based on trueid.
     */

    public static void deleteOrdersByTrue(ArrayList<Integer> trueList) throws SQLException {
        // All eight delete statements share this connection and one final commit.
        Connection c = Database.getInstance().getConnection();

        PreparedStatement aliasDeleter = null;
        PreparedStatement addressDeleter = null;
        PreparedStatement itemsDeleter = null;
        PreparedStatement boxesDeleter = null;
        PreparedStatement box_custom_fieldsDeleter = null;
        PreparedStatement box_optionsDeleter = null;
        PreparedStatement custom_fieldsDeleter = null;
        PreparedStatement ordersDeleter = null;

        try {
            aliasDeleter = c.prepareStatement("DELETE FROM aliases WHERE trueid=?");
            addressDeleter = c.prepareStatement("DELETE FROM addresses WHERE trueid=?");
            itemsDeleter = c.prepareStatement("DELETE FROM items WHERE trueid=?");
            boxesDeleter = c.prepareStatement("DELETE FROM boxes WHERE trueid=?");
            box_custom_fieldsDeleter = c.prepareStatement("DELETE FROM box_custom_fields WHERE trueid=?");
            box_optionsDeleter = c.prepareStatement("DELETE FROM box_options WHERE trueid=?");
            custom_fieldsDeleter = c.prepareStatement("DELETE FROM custom_fields WHERE trueid=?");
            ordersDeleter = c.prepareStatement("DELETE FROM orders WHERE trueid=?");
            int repTrueId;
            int batched = 0;
            for (int i = 0;i < trueList.size();i++) {
                // The check runs before each id is queued, so with BATCH_SIZE 1000 the first flush
                // happens when the 1002nd id comes up, after 1001 ids have been queued.
                if (batched > BATCH_SIZE) {
                    // Child tables are flushed before the orders table in each round.
                    aliasDeleter.executeBatch();
                    addressDeleter.executeBatch();
                    itemsDeleter.executeBatch();
                    boxesDeleter.executeBatch();
                    box_optionsDeleter.executeBatch();
                    box_custom_fieldsDeleter.executeBatch();
                    custom_fieldsDeleter.executeBatch();
                    ordersDeleter.executeBatch();
                    batched = 0;
                }
                // The ids are bound as ints, so each trueid must fit in an int.
                repTrueId = trueList.get(i).intValue();
                aliasDeleter.setInt(1,repTrueId);
                aliasDeleter.addBatch();
                addressDeleter.setInt(1,repTrueId);
                addressDeleter.addBatch();
                itemsDeleter.setInt(1,repTrueId);
                itemsDeleter.addBatch();
                boxesDeleter.setInt(1,repTrueId);
                boxesDeleter.addBatch();
                box_optionsDeleter.setInt(1,repTrueId);
                box_optionsDeleter.addBatch();
                box_custom_fieldsDeleter.setInt(1,repTrueId);
                box_custom_fieldsDeleter.addBatch();
                custom_fieldsDeleter.setInt(1,repTrueId);
                custom_fieldsDeleter.addBatch();
                ordersDeleter.setInt(1,repTrueId);
                ordersDeleter.addBatch();
                batched++;
            }
            // The final flush runs any remaining queued deletes; an empty list runs eight empty
            // batches and a commit.
            aliasDeleter.executeBatch();
            addressDeleter.executeBatch();
            itemsDeleter.executeBatch();
            boxesDeleter.executeBatch();
            box_optionsDeleter.executeBatch();
            box_custom_fieldsDeleter.executeBatch();
            custom_fieldsDeleter.executeBatch();
            ordersDeleter.executeBatch();
            // Commits once for all deletes; if an exception occurs before this point, the finally
            // block closes everything and no events are sent.
            c.commit();
        } finally {
            Database.safeClose(aliasDeleter,addressDeleter,itemsDeleter,boxesDeleter,box_custom_fieldsDeleter, 
                    box_optionsDeleter, custom_fieldsDeleter, ordersDeleter, c);
        }
        // Deleted events are sent only after the commit and after the connection is closed, one
        // per id and in list order.
        for (int i = 0;i < trueList.size();i++) {
            EventManager.sendEvent(new OrderDeletedEvent(new Long(trueList.get(i).intValue())));
        }
    }

    /**
     * Find stored orders that have the same namespace and ID as unsaved orders in this collection.
     * Their trueids and namespace/ID pairs are written into trueList and namespaceAndIdList.
     */

    private boolean findCollisions(Connection c) throws SQLException {
        // got becomes true as soon as one collision is found; the lists are rebuilt from scratch
        // on every call.
        boolean got = false;
        trueList = new ArrayList<Integer>(1);
        namespaceAndIdList = new ArrayList<NamespaceAndId>(1);
        
        PreparedStatement fs = null;
        ResultSet rs = null;
        try {
            Iterator<Order> i = this.iterator();
            while (i.hasNext()) {
                Order o = i.next();
                // Orders that already have a trueid are skipped, since save updates them by key
                // rather than matching on namespace and id.
                if (!o.getTrueId().isSet()) {
                    // The SELECT is prepared at most once, on the first order that needs it, and
                    // then re-bound for each later order.
                    if (fs == null) {
                        fs = c.prepareStatement("SELECT trueid, namespace, id FROM orders " +
                                "WHERE namespace=? AND id=?");
                    }
                    new DBString(o.getNamespace()).fillIn(fs, 1);
                    fs.setString(2, o.getId());
                    rs = fs.executeQuery();
                    // Only the first matching row is recorded per order, so each unsaved order
                    // adds at most one entry to each list.
                    if (rs.next()) {
                        got = true;
                        trueList.add(new Integer(rs.getInt("trueid")));
                        namespaceAndIdList.add(new NamespaceAndId(o.getNamespace(), o.getId()));
                        trace.info("Found " + o.getId() + " in " +
                            Debug.dump(trueList));
                    }
                    // The result set is closed before the statement runs again for the next order.
                    rs.close();
                }
            }
        } finally {
            Database.safeClose(rs, fs);
        }
        return got;
    }

    /**
     * Perform simple data analysis to verify that the database is OK.  If the database
     * is an old version, it will be considered invalid.  If the orders are not
     * parseable, they will be considered invalid.
     *
     * This method uses the default number of orders to test.
     *
     * @exception UnknownDatabase if the database version is old or unknown
     */
    public static void simpleDataVerification() throws SQLException,UnknownDatabase,OrdersExist,InvalidOrderData {
        simpleDataVerification(DEFAULT_VERIFY_NUMBER);
    }


    /**
     * Perform simple data analysis to verify that the database is OK.  If the database
     * is an old version, it will be considered invalid.  If the orders are not
     * parseable, they will be considered invalid.
     *
     * @param numberToTest the maximum number of orders to load
     * @exception UnknownDatabase if the database version is old or unknown
     */
    public static void simpleDataVerification(int numberToTest) throws SQLException,UnknownDatabase,OrdersExist,InvalidOrderData {
        // start by checking the database version
        DatabaseOrderCollection m = new DatabaseOrderCollection();
        // A version other than SMDB1.4 ends verification here with UnknownDatabase, before any
        // order is read.
        m.checkDatabaseVersion();

        // now try and load a bunch of records
        SearchSet ss = OrderBuffer.SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES.copy();
        // The limit is set on the object returned by copy() rather than on the shared search-set
        // constant itself.
        ss.setLimit(numberToTest);
        // Loading with replace true runs the full child-table path of populate, so an unknown
        // address type surfaces as InvalidOrderData.
        m.populate(ss,true);
    }

    /**
     * Boxes each int into the list that is passed to SUtility.join with "," to build the IN clause
     * on orders.trueid.
     */
    public void populateByPK(int[] trueids) throws SQLException,OrdersExist,InvalidOrderData {
        ArrayList<Integer> popList = new ArrayList<Integer>();
        for (int i=0;i < trueids.length;i++) {
            popList.add(trueids[i]);
        }
        String query = "orders.trueid IN ("+SUtility.join(popList,",")+")";
        SearchSet ss = new SearchSet("orders",query);
        // replace is false, so an order whose id is already in the collection keeps its current
        // copy.
        populate(ss,false);
    }
}
