/*
 * Stores each order from a linked download task as a shadow order of the module. Each order is
 * tagged with the module's shadow namespace and source name, saved with overwrite through the
 * shared order buffer, and its returned key is added to ids. downloadOrdersTask must be set and
 * already run before call. Subclasses replace the per-order step through processOne.
 */
package com.selsavio.importing;

import com.selsavio.base.Task;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.util.DBString;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SaveAsShadowOrdersTask extends Task {
    private static final Logger trace = Logger.getLogger("trace");

    public BaseDownloadOrdersTask downloadOrdersTask;
    public ArrayList<Long> ids = new ArrayList<Long>();

    protected OrderBuffer ob;
    protected ImportExportModule importExportModule;

    public SaveAsShadowOrdersTask(ImportExportModule importExportModule) {
        this.importExportModule = importExportModule;
        this.ob = OrderBuffer.getInstance();
    }

    @Override
    public Object call() throws Exception {
        // getOrders is read twice, once for the total and once for the loop; on cancel the loop
        // stops partway and ids holds only the orders saved so far.
        totalWork = downloadOrdersTask.getOrders().size();
        workDone = 0;

        for (Order o : downloadOrdersTask.getOrders()) {
            if (isCancelling()) {
                acknowledgeCancel();
                return null;
            }

            processOne(o);

            workDone++;
        }

        return null;
    }

    protected void processOne(Order o) {
        tagOrderAsShadowForThisModule(o);
        save(o, true);
    }

    protected void tagOrderAsShadowForThisModule(Order o) {
        o.setNamespace(importExportModule.getShadowOrdersNamespace());
        o.setSource(new DBString(importExportModule.getOrdersSourceName()));
    }

    protected void save(Order o, boolean overwrite) {
        try {
            Long id = ob.saveOrder(o, overwrite);
            ids.add(id);
        } catch (Exception e) {
            // Any save failure is logged and the order is left out of ids, so the loop continues.
            trace.debug(o + " is skipped because it's already imported", e);
        }
    }

    @Override
    public String getWorkTask() {
        return "Saving downloaded orders...";
    }
}
