package com.selsavio.data;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.orders.Order;
import com.selsavio.util.DBString;

/**
 * Base class for service importers that retrieve orders.
 */
public abstract class OrderImporter
{	
	/** a set of criteria that may be set to filter the imported orders */
	protected Criteria criteria;

	/** set when import is cancelled */
	protected boolean isCancelling = false;
	
	/** set to true if there have been parsing errors */
	protected boolean hasErrors;
	
	/**
	 * Set the criteria to filter the imported orders
	 * 
	 * @param criteria
	 *            criteria used to filter the imported orders
	 */
	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}
		
	/**
	 * Gets the total amount of work during import to be done. This is used to
	 * show the total progress during import. If you return -1 here, progress
	 * won't be shown.
	 * 
	 * @return The total amount of work to be done, or -1 if it can't be
	 *         calculated or is deemed unnecessary to show
	 */
	public int getTotalWork()
	{
		return -1;
	}

	/**
	 * @return the name of the import facility
	 */
	public abstract String getName();

	/**
	 * Perform initializations and get ready for importing.
	 * 
	 * @param automatic
	 *            if set to true, this is happening as part of an automatic
	 *            import (not user-visible) I.e. if this value is true, do not
	 *            bring up any dialogs / user prompts.
	 * @return false in case the import can't continue (e.g. if
	 *         'automatic=true' and a filename is not supplied); true in all
	 *         other cases.
	 */
	public boolean startImport(boolean automatic)
	{
		// Resets errors from a previous run, so subclasses that call this must do so before
		// recording new errors.
		hasErrors = false;
		return true;
	}

	/**
	 * Get the next order to import that matches the criteria.
	 * <p>
	 * Returns null if no more orders exist to import or the import was cancelled.
	 *
	 * @return the next order. 
	 */
	public final Order nextOrder()
	{
		Order o = null;
		
		// Orders that fail the criteria are skipped. Only a null from _nextOrder, a cancel or a
		// match ends the loop.
		for(;;) {
			o = _nextOrder();
			if( o == null )
				return null;
			// Cancel is noticed only after an order is fetched, and that order is dropped. The
			// flag is cleared so the importer can run again.
			if( isCancelling ) {
				isCancelling = false;
				return null;
			}
			// Null criteria accept every order. prepareOrder runs only on the order that is
			// returned.
			if( this.criteria == null || this.criteria.matches(o) ) {
				prepareOrder(o);
				return o;
			}
			else {
				// yield, to allow for cancellations to take place
				Thread.yield();
			}
		}
	}
	
	/**
	 * Called from nextOrder for the order that is going to be returned.
	 * 
	 * @param o The order to prepare
	 */
	protected void prepareOrder(Order o)
	{
		// The match ignores case, so "ups" also becomes UPS_ONLINE; other values are kept.
		// getShipVia() must not return null.
		if( o.getShipVia().toString().toUpperCase().equals("UPS") )
			o.setShipVia(DBString.UPS_ONLINE);
	}
	
	/**
	 * Get the next order to import.
	 * Should return null if no more orders exist to import.
	 *
	 * @return the next order
	 */
	protected abstract Order _nextOrder();

	/**
	 * Perform any re-initializations, so that this can be re-used for another import 
	 * session.
	 */
	public abstract boolean resetImport();
	
	/**
	 * This is called after using this importer is over.
	 * It's your chance to free resources. 
	 */
	public void dispose()
	{
		
	}
	
	/**
	 * Cancels current import job
	 */
	public void cancel()
	{
		// Takes effect the next time nextOrder fetches an order, not immediately.
		isCancelling = true;
	}
	
	/**
	 * @return true if there have been any parsing errors 
	 */
	public boolean hasErrors()
	{
		return hasErrors;
	}
	
}
