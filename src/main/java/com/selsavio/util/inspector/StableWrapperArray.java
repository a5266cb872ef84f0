/*
 * Holds wrappers in a list that grows or shrinks only at its end, so wrappers at indices that
 * survive a resize stay the same objects.
 */
package com.selsavio.util.inspector;

import java.util.ArrayList;

public class StableWrapperArray {
	private ArrayList<InspectorRowProviderWrapper> wrappers = new ArrayList<InspectorRowProviderWrapper>(); 
	
	public void setSize(int size) {
		// Shrinking removes entries from the tail, and growing appends new empty wrappers.
		int oldSize = wrappers.size();
		for (int i=0; i<oldSize-size; i++) {
			wrappers.remove(wrappers.size()-1);
		}
		while(wrappers.size() < size) wrappers.add(new InspectorRowProviderWrapper());
	}
	
	public int size() {
		return wrappers.size();
	}
	
	public InspectorRowProviderWrapper get(int index) {
		return wrappers.get(index);
	}

	public InspectorRowProviderWrapper[] toArray() {
		// Copies into a new array on each call, so resizing that array does not change the held
		// list.
		InspectorRowProviderWrapper r[] = new InspectorRowProviderWrapper[wrappers.size()];
		for (int i=0; i<wrappers.size(); i++) {
			r[i] = wrappers.get(i);
		}
		return r;
	}
}
