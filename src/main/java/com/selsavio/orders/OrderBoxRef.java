/*
 * Pairs an order's primary key with a box number so the box can be looked up later.
 */
package com.selsavio.orders;

public class OrderBoxRef {
	private long trueId ;
	private int boxNo ;
	public OrderBoxRef(long trueId, int boxNo) {
		super();
		this.trueId = trueId;
		this.boxNo = boxNo;
	}
	public long getTrueId() {
		return trueId;
	}
	public int getBoxNo() {
		return boxNo;
	}
	
}
