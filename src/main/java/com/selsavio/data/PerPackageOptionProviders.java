package com.selsavio.data;

import com.selsavio.orders.OrderBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that holds references to all the callbacks
 * (PerPackageOptionsProvider implementations) that might provide their own
 * per-package inspector rows.
 */
public class PerPackageOptionProviders
{
	private ArrayList<PerPackageOptionsProvider> list = new ArrayList<PerPackageOptionsProvider>();
	
	private PerPackageOptionProviders()
	{
		
	}
	
	private static PerPackageOptionProviders instance;
	
	public static PerPackageOptionProviders getInstance()
	{
		// Created on first use.
		if( instance == null ) {
			instance = new PerPackageOptionProviders();
		}
		return instance;
	}
	
	public synchronized void add(PerPackageOptionsProvider interested)
	{
		// Duplicates are kept, so a provider added twice contributes its rows twice. remove drops
		// one occurrence.
		list.add(interested);
	}

	public synchronized void remove(PerPackageOptionsProvider interested)
	{
		list.remove(interested);
	}
	
	/**
	 * Get a new ArrayList with all the providers registered up to this point.
	 * 
	 * @return every provider that's registered, up to this point.
	 */
	public List<PerPackageOptionsProvider> getAllProviders()
	{
		// A copy, so changing the returned list does not change the registry.
		return new ArrayList<PerPackageOptionsProvider>(list);
	}

	/**
	 * Based on all providers registered to this point, returns all the rows
	 * that need to be displayed in the order inspector for the given box.
	 */
	public List<OrderInspectorBoxRow> allInspectorBoxRowsFor(OrderBox o)
	{
		ArrayList<OrderInspectorBoxRow> rows = new ArrayList<OrderInspectorBoxRow>();
		
		// Rows come in registration order. The loop runs over a copy, so providers may be added or
		// removed meanwhile.
		for( PerPackageOptionsProvider provider: getAllProviders() ) {
			// Providers must return a list, possibly empty; addAll throws NullPointerException on
			// null.
			rows.addAll( provider.getPerPackageOptionsFor(o) );
		}
		
		return rows;
	}
}
