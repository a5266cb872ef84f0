/*
 * Keeps the single shared record of which orders are selected and which order actions that
 * selection allows. A new selection is stored sorted, events for the actions that depend only on
 * the selection go out at once, and a database check for ship, void, archive and unarchive is
 * scheduled. scheduleUpdate and maybeUpdate let at most one ExamineSelectedOrderStateTask run at a
 * time. The task writes its results into the instance fields, and finishUpdateTask announces them,
 * then starts another pass if the selection changed in the meantime.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.SwtThread;
import com.selsavio.controllers.IEnableArchive;
import com.selsavio.controllers.IEnableDelete;
import com.selsavio.controllers.IEnableDontShipOrder;
import com.selsavio.controllers.IEnableExportPdf;
import com.selsavio.controllers.IEnablePrint;
import com.selsavio.controllers.IEnableSelectNextOrder;
import com.selsavio.controllers.IEnableSelectPreviousOrder;
import com.selsavio.controllers.IEnableShipOrder;
import com.selsavio.controllers.IEnableUnarchive;
import com.selsavio.controllers.IEnableVoid;
import com.selsavio.db.Database;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.util.SUtility;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import net.wireload.swtcallback.Callback;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapHandler;

public class OrderSelectionState {

    private static OrderSelectionState instance;

    /**
     * Background task that asks the database, in one aggregate query, whether the given orders
     * include archived, unarchived, shipped and unshipped ones.
     */
    public static class ExamineSelectedOrderStateTask extends BackgroundTask {

        protected long[] examineIds;

        public ExamineSelectedOrderStateTask(long[] ids) {
            super("Examine Selected Orders");
            setQuiet(true);
            examineIds = ids;
        }

        @SuppressWarnings("unchecked")
        protected void queryOrders() throws SQLException {
            QueryRunner qr = new QueryRunner();
            Connection c = Database.getInstance().getConnection();
            try {
                // Example: two orders with archived values 1 and 0 give has_archived 1 and
                // has_not_archived 1, so both archive and unarchive are enabled. Bit 1 of
                // truestatus is what counts as shipped here.
                Map<String, Object> r = (Map<String, Object>) qr.query(c,
                        String.format("SELECT MAX(archived) AS has_archived, "
                                + "\t1 - MIN(archived) AS has_not_archived, "
                                + "\tMAX(truestatus & 1 != 0) AS has_shipped, "
                                + "   1 - MIN(truestatus & 1 != 0) AS has_unshipped " + "FROM orders "
                                + "WHERE trueid IN (%s);", SUtility.join(examineIds, ",")),
                        new MapHandler());

                instance.canShip = SUtility.intValueOf(r.get("has_unshipped")) != 0;
                instance.canVoid = SUtility.intValueOf(r.get("has_shipped")) != 0;
                instance.canArchive = SUtility.intValueOf(r.get("has_not_archived")) != 0;
                instance.canUnarchive = SUtility.intValueOf(r.get("has_archived")) != 0;
            } finally {
                // The connection goes to safeClose whether or not the query throws.
                Database.safeClose(c);
            }
        }

        @Override
        public Object call() throws Exception {
            try {
                // An empty or missing selection disables all four actions without querying.
                if ((examineIds == null) || (examineIds.length == 0)) {
                    instance.canShip = false;
                    instance.canVoid = false;
                    instance.canArchive = false;
                    instance.canUnarchive = false;
                } else {
                    queryOrders();
                }
            } finally {
                // finishUpdateTask runs even if the query throws, so updateTask is cleared and
                // later updates are not blocked.
                instance.finishUpdateTask();
            }
            return null;
        }
    }

    /**
     * Sorted copy of the selection, null until the first setSelectedOrders call.
     */
    protected long[] selectedIds;
    protected boolean canVoid;
    protected boolean canShip;
    protected boolean canArchive;
    protected boolean canUnarchive;
    /**
     * Set when a fresh examination is wanted and cleared when a task starts; it stays set while a
     * task runs, so the finishing task starts another pass.
     */
    protected boolean needsUpdate;
    /**
     * The running task, or null; while it is non-null, no new task starts.
     */
    protected ExamineSelectedOrderStateTask updateTask;

    private OrderSelectionState() {
        EventManager.addHandler(OrderChangedEvent.class, this, "handleOrderChanged");
    }

    public static synchronized OrderSelectionState getInstance() {
        if (instance == null)
            instance = new OrderSelectionState();
        return instance;
    }

    public void handleOrderChanged(Event e) {
        if (!(e instanceof OrderChangedEvent)) {
            return;
        }

        OrderChangedEvent ce = (OrderChangedEvent) e;

        // Before the first selection there is nothing to match; afterwards selectedIds is sorted,
        // which the binarySearch below depends on.
        if (selectedIds == null) {
            return;
        }

        // Only re-examine when a selected order changed
        if (Arrays.binarySearch(selectedIds, ce.getTrueId()) >= 0) {
            scheduleUpdate();
        }
    }

    public void setSelectedOrders(long[] newSelected) {
        // Sorting a copy leaves the caller's array untouched and makes the equality check
        // order-insensitive, so [3,1] after [1,3] changes nothing.
        long[] sortedSelected = new long[newSelected.length];
        System.arraycopy(newSelected, 0, sortedSelected, 0, newSelected.length);
        Arrays.sort(sortedSelected);
        if (Arrays.equals(selectedIds, sortedSelected)) {
            return;
        }

        selectedIds = sortedSelected;

        EventManager.sendEvent(new IEnableDelete.CanDeleteOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableSelectNextOrder.CanSelectNextOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableSelectPreviousOrder.CanSelectPreviousOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableDontShipOrder.CanDontShipOrderChangeEvent(this));
        EventManager.sendEvent(new IEnablePrint.CanPrintChangeEvent(this));
        EventManager.sendEvent(new IEnableExportPdf.CanExportPdfChangeEvent(this));

        scheduleUpdate();
    }

    protected synchronized void scheduleUpdate() {
        if (needsUpdate) {
            return;
        }

        needsUpdate = true;

        // Repeated calls before the queued maybeUpdate runs coalesce into one examination.
        SwtThread.asyncExec(new Callback(this, "maybeUpdate"));
    }

    protected synchronized void maybeUpdate() {
        if (!needsUpdate) {
            return;
        }

        if (updateTask != null) {
            return;
        }

        needsUpdate = false;

        // The task reads the selectedIds array as it is now; a later selection replaces the field
        // rather than this array and triggers another pass.
        updateTask = (ExamineSelectedOrderStateTask) new ExamineSelectedOrderStateTask(selectedIds).start();
    }

    protected synchronized void finishUpdateTask() {
        // Runs on the task's thread and announces the flags the task wrote before updateTask is
        // cleared.
        EventManager.sendEvent(new IEnableShipOrder.CanShipOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableVoid.CanVoidOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableUnarchive.CanUnarchiveOrderChangeEvent(this));
        EventManager.sendEvent(new IEnableArchive.CanArchiveOrderChangeEvent(this));

        updateTask = null;

        // Picks up any update requested while the task was running.
        maybeUpdate();
    }

}
