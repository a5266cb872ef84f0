package com.selsavio.importing;

import com.selsavio.db.UnknownDatabase;
import com.selsavio.orders.AccessException;
import com.selsavio.orders.OrderCollection;
import com.selsavio.orders.OrdersExist;

import java.sql.SQLException;

/**
 * Interface through which an Import/Export Plug-in may access parts of the
 * program functionality.
 */
public interface ImportExportProgramInterface {

    /**
     * Returns an array of IDs of all the orders currently selected in the UI
     * on which actions may be performed.
     * 
     * @throws AccessException
     */
    public long[] getSelectedOrders() throws AccessException;

    /**
     * Returns IDs of all orders, whether or not they are selected in the UI.
     */
    public long[] getAllOrders() throws AccessException;

    /**
     * Returns an array of IDs of all the shipped orders.
     * 
     * @throws AccessException
     */
    public long[] getAllShippedOrders() throws AccessException;


    /**
     * This prepares the order to be written out to a file using the given
     * exporter. Plugins should avoid using this method, due to turning the
     * collection into less standard states.
     * 
     * @param overwrite
     * @param exporterType
     *            User-selected exporter
     * @param collection
     *            OrderCollection of order IDs to be exported.
     * @throws java.sql.SQLException
     * @throws com.selsavio.db.UnknownDatabase
     * @see Collection2FileExporter
     */
    public void writeCollection(boolean overwrite, int exporterType,
            OrderCollection collection) throws SQLException,
            UnknownDatabase, OrdersExist;

}
