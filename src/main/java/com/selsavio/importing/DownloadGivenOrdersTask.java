/*
 * Holds only the ids of the orders to fetch again; the fetching itself comes from
 * BaseDownloadOrdersTask and concrete subclasses.
 */
package com.selsavio.importing;

/**
 * Downloads again, in full, the orders behind the given shadow orders. FullOrdersDownloadTask
 * sets ids before this task is run; the module returns the downloaded orders from getOrders().
 */
public abstract class DownloadGivenOrdersTask extends BaseDownloadOrdersTask {

    public long[] ids; // primary keys of the shadow orders to download again

}
