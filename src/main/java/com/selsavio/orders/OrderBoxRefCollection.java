/*
 * Keeps boxes as references made of an order key and a box number, and turns them back into boxes
 * only while iterating. Each next() looks the order up in the OrderBuffer singleton and asks it
 * for the box, so iteration yields whatever box the buffered order holds at that moment.
 */
package com.selsavio.orders;

import com.selsavio.data.OrderBuffer;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderBoxRefCollection implements Iterable<OrderBox>{
	private ArrayList<OrderBoxRef> boxes ;
	
	public OrderBoxRefCollection() {
		super();
		this.boxes = new ArrayList<OrderBoxRef>();
	}

	public void add (OrderBox b) {
		boxes.add(b.asOrderBoxRef());
	}
	
	
	
	public Iterator<OrderBox> iterator() {
		
		return new OrderBoxIterator(this);
	}

	public int size() {
		return boxes.size();
	}

	public static class OrderBoxIterator implements Iterator<OrderBox> {

		private Iterator<OrderBoxRef> i;
		private OrderBuffer ob;
		
		public OrderBoxIterator(OrderBoxRefCollection c){
			this.i = c.boxes.iterator();
			this.ob = OrderBuffer.getInstance(); 
		}
		
		
		@Override
		public boolean hasNext() {
			return this.i.hasNext();
		}

		@Override
		public OrderBox next() {
			OrderBoxRef ref = i.next();
			// A null reference yields a null box without any lookup.
			if(ref == null){
				return null;
			}
			com.selsavio.orders.Order o = ob.getOrderByPK(ref.getTrueId()) ;
			return o.getBox(ref.getBoxNo());
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException ("Remove is not supported");
			
		}
		
	}
}
