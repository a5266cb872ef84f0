/*
 * Three comparators for ordering item rows on printed forms; addItemsForId picks one per the
 * registry setting. Each delegates to compareTo on the part number, the effective pick location or
 * the effective description, so ties keep their bag order under Collections.sort.
 */
package com.selsavio.printing;

import com.selsavio.orders.OrderItem;

import java.util.Comparator;

public class ItemListSorters
{

	public static class PartNumberComparator implements Comparator<OrderItem>
    {
            public int compare(OrderItem o1, OrderItem o2)
            {
         	   return o1.getPartNumber().compareTo(o2.getPartNumber()); 
            }
    }
	
	
	public static class PickLocationComparator implements Comparator<OrderItem>
    {
            public int compare(OrderItem o1, OrderItem o2)
            {
         	   return o1.getEffectivePickLocation().compareTo(o2.getEffectivePickLocation()); 
            }
    }
	
	public static class DescriptionComparator implements Comparator<OrderItem>
    {
            public int compare(OrderItem o1, OrderItem o2)
            {
         	   return o1.getEffectiveDescription().compareTo(o2.getEffectiveDescription()); 
            }
    }
}
