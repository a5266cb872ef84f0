/*
 * Walks a fixed list of order ids, fetching each order from an OrderBuffer by primary key only
 * when it is reached.
 */
package com.selsavio.orders;

import com.selsavio.data.OrderBuffer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class OrderIteratorFromIds implements Iterable<Order>, Iterator<Order> {
	private LinkedList<Long> orderIds;
	private OrderBuffer buffer;
	
	public OrderIteratorFromIds(List<Long> orderIds, OrderBuffer buffer) {
		// Copied so that next can consume ids without changing the caller's list.
		this.orderIds = new LinkedList<Long>(orderIds);
		this.buffer = buffer;
	}
	
	public Iterator<Order> iterator() {
		// Returns itself, so the ids can be walked only once.
		return this;
	}

	public boolean hasNext() {
		return orderIds.size()>0;
	}

	public Order next() {
		// removeFirst throws NoSuchElementException once no ids remain.
		long id = (long)orderIds.removeFirst();
		return buffer.getOrderByPK(id);
	}

	public void remove() {
		throw new RuntimeException("Remove is not supported");
	}
}
