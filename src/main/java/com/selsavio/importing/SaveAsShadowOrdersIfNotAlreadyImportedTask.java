/*
 * Variant of the shadow-save step that tags each downloaded order with the module's shadow
 * namespace and source. It skips the order when a default-namespace order with the same id and
 * source exists; otherwise it saves it and counts orders new to the shadow namespace. started and
 * the counter let callers tell, after call, whether anything new arrived.
 */
package com.selsavio.importing;

import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SaveAsShadowOrdersIfNotAlreadyImportedTask extends
        SaveAsShadowOrdersTask {
    private static final Logger trace = Logger.getLogger("trace");

    private int newShadowOrders;
    private boolean started = false;

    public SaveAsShadowOrdersIfNotAlreadyImportedTask(ImportExportModule em) {
        super(em);
    }

    @Override
    protected void processOne(Order o) {
        // Tagging comes first so the source compared in the lookup below is the module's own
        // source name.
        tagOrderAsShadowForThisModule(o);

        if (isSuchOrderExistsInDefaultNamespace(o)) {
            trace.debug(o + " exists in default namespace, it was already imported");
        } else {
            saveAndCount(o);
        }
    }

    @Override
    public Object call() throws Exception {
        started = true;
        
        return super.call();
    }

    /**
     * Returns true if same order exists in default namespace. Here we
     * take into account both order foreign key and order source, since
     * the combination of (id, source) identifies an order.
     */
    private boolean isSuchOrderExistsInDefaultNamespace(Order o) {
        SearchSet ss = OrderBuffer.SEARCH_SET_ALL_ORDERS.copy();
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(o.getId());
        params.add(o.getSource().toString());
        ss.addHorizontalAndSet("(id = ?) AND (source = ?)", params);
        return ob.getOrderIds(ss).length > 0;
    }

    private void saveAndCount(Order o) {
        // Counting must come before save, because afterwards the order just saved would be found
        // in the shadow namespace and never counted.
        countIfANewOrder(o);
        // An archived shadow copy with this id makes the save run with overwrite false; in every
        // other case it overwrites.
        boolean overwrite = !isOldOrderMarkedAsImported(o.getId());
        save(o, overwrite);
    }

    private boolean isOldOrderMarkedAsImported(String id) {
        SearchSet ss = OrderBuffer.SEARCH_SET_ALL_ORDERS_IN_ALL_NAMESPACES.copy();
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(importExportModule.getShadowOrdersNamespace());
        params.add(id);
        ss.addHorizontalAndSet("((namespace = ?) AND (id = ?))", params);
        long[] foundOrders = ob.getOrderIds(ss);

        // Zero or several matches are treated as not archived.
        if (foundOrders.length == 1) {
            Order foundOrder = ob.getOrderByPK(foundOrders[0]);

            return foundOrder.isArchived();
        } else {
            return false;
        }
    }

    private void countIfANewOrder(Order o) {
        if (!ob.orderExistsWithId(o.getId(),
                importExportModule.getShadowOrdersNamespace())) {
            newShadowOrders++;
        }
    }

    /**
     * IMPORTANT: should be queried only after call() method
     * 
     * @return true if after import there is no new orders
     */
    public boolean hasZeroOrdersImported() {
        // Before call, started is false, so this returns false even though the count is still
        // zero.
        return started && newShadowOrders == 0;
    }
}
