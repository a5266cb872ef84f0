/*
 * One autocomplete entry wrapping a matched OrderAddress: the label is the source field's value
 * and the description is the whole address. The content is that value after the caret position, so
 * "Acme Corp" at position 3 gives "e Corp". The cursor position is the value's full length.
 */
package com.selsavio.ui.createorder;

import com.selsavio.orders.OrderAddress;

import org.eclipse.jface.fieldassist.IContentProposal;

class AddressProposal implements IContentProposal {
	
	private OrderAddress address;
	private int position;
	private AddressContentProposalProvider.SourceField source;
	
	public AddressProposal(AddressContentProposalProvider.SourceField source, OrderAddress match, int position) {
		address = match;
		this.position = position;
		this.source = source;
	}
	
	public String getContent() {
		return address.get(source.property).toString().substring(position);
	}

	public int getCursorPosition() {
		return address.get(source.property).toString().length();
	}

	public String getDescription() {
		return address.toString();
	}

	public String getLabel() {
		return address.get(source.property).toString();
	}

	public OrderAddress getAddress() {
		return address;
	}
}
