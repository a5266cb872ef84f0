/*
 * Test module whose download task records that it ran by setting ordersWereDownloaded and returns
 * an empty order list. A GetNewOrdersTask built on it therefore saves nothing.
 */
package com.selsavio.importing;

import com.selsavio.orders.Order;

import java.util.ArrayList;
import java.util.List;

public class MockImportExportModule extends ImportExportModule {
    public boolean ordersWereDownloaded = false;

    @Override
    public String getDebugName() {
        return "Mock Import Export Module";
    }

    @Override
    public String getOrdersName() {
        return "Mock";
    }

    @Override
    public String getOrdersSourceName() {
        return "Mock";
    }

    public class DownloadOrders extends DownloadOrdersTask {
        @Override
        public Object call() throws Exception {
            // The qualified this sets the flag on the enclosing module instance that created this
            // task.
            MockImportExportModule.this.ordersWereDownloaded = true;
            return null;
        }

        @Override
        public List<Order> getOrders() {
            return new ArrayList<>();
        }
    }
    
    @Override
    public DownloadOrdersTask createDownloadOrdersTask() {
        return new DownloadOrders();
    }
}
