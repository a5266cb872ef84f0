/*
 * Signals changed product data, with the code string held as source.
 */
package com.selsavio.events;

public class ProductDataChangedEvent extends Event {

	public ProductDataChangedEvent(String code) {
		super(code);
	}

	public String getCode(){
		return (String)getSource();
	}


}
