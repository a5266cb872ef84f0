package com.selsavio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * An ArrayList that equals each other if each element is in the other list.
 * good for testing if two collections have the same elements if order doesn't matter.
 */
public class Bag<E> extends ArrayList<E> implements Cloneable {
	private static final long serialVersionUID = 1L;
	
	public Bag() {
		super();
	}
	
	@SuppressWarnings("unchecked")
	public Bag(List<E> items) {
		super.addAll(items);
	}
	
	public Bag(E[] items) {
		for (E e: items) {
			this.add(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean equals(Object o) {
		if (o instanceof Bag<?>) {
			// Bag-to-Bag comparison ignores order but counts duplicates, so [a,a,b] equals [b,a,a]
			// but not [a,b,b].
			return equals((Collection)o);
		}
		
		// Any other object falls back to ArrayList's order-sensitive equality.
		return super.equals(o);
	}
	public boolean equals(Collection<E> oother) {
		if (this.size() != oother.size()) {
			return false;
		}
		
		if (this.size() == 0) { 
			return true;
		}
		
		// remove each matched element from a copy so duplicates are counted
		LinkedList<E> a2 = new LinkedList<E>(oother);
		
		for (int i = 0; i < this.size(); i++) {
			int j = a2.indexOf(this.get(i));
			if (j == -1) {
				return false;
			}
			a2.remove(j);
		}
		
		return true;
	}
}
