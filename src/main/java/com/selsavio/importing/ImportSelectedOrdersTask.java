package com.selsavio.importing;

import com.selsavio.base.Task;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

/**
 * Task that coordinates downloading and importing stages for orders from external sources.
 */
public class ImportSelectedOrdersTask extends Task {
    public boolean askOverwrite = true;
    private ConvertImportedOrdersToNormal process;
    private FullOrdersDownloadTask fullOrdersDownload;
    private long[] ids;
    private ImportExportModule importExportModule;

    /**
     * ids are primary keys of the orders chosen for import.
     */
    public ImportSelectedOrdersTask(ImportExportModule importExportModule, long[] ids) {
        this.importExportModule = importExportModule;
        this.ids = ids;

        setName(String.format("%s Order Import", importExportModule
                .getOrdersName()));
    }

    public Object call() throws Exception {
        // Runs first, so the full download and the conversion only see the remaining orders.
        excludeImportedOrders();

        process = new ConvertImportedOrdersToNormal();
        process.askOverwrite = askOverwrite;
        process.shadowNamespace = importExportModule.getShadowOrdersNamespace();

        if (importExportModule.isFullOrdersDownloadNeeded()) {
            // This replaces the chosen IDs with primary keys of freshly saved shadow copies.
            fullOrdersDownload = new FullOrdersDownloadTask(importExportModule, ids);
            call(fullOrdersDownload);
            process.ids = fullOrdersDownload.getIds();

        } else {
            process.ids = ids;
        }

        if (isCancelling()) {
            acknowledgeCancel();
            return null;
        }

        call(process);

        return null;
    }

    /**
     * This method handles situation when source contains orders exactly same
     * orders as imported. If we were importing again not recently imported
     * orders they will be skipped anyway but we're downloading them so we
     * should exclude them from import at this point.
     */
    private void excludeImportedOrders() {
        ArrayList<Long> newIds = new ArrayList<Long>();

        for (long id : ids) {
            Order o = OrderBuffer.getInstance().getOrderByPK(id);

            // Drops orders already in the default namespace and archived ones.
            if (!o.isDefaultNamespace() && !o.isArchived()) {
                newIds.add(id);
            }
        }

        ids = SUtility.toLong(newIds);
    }

    @Override
    public boolean isCancelAllowed() {
        return true;
    }
    
    /**
     * For consistency, the retrieved IDs are ordered as according to
     * the original passed in ids array. 
     * 
     * @return array of imported IDs (excluded IDs that were skipped as existed) 
     */
    public long[] getImportedIds() {
        // call() must have run first; process is not created until then.
        return process.getImportedIds();
    }
}
