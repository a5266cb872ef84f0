/*
 * Supplies autocomplete proposals for one address field by matching stored order addresses whose
 * chosen column starts with the typed text. getProposals builds a SearchSet on the order address
 * table with a parameterized LIKE filter, loads distinct addresses, drops incomplete ones and
 * wraps each in an AddressProposal that carries the field and caret position.
 */
package com.selsavio.ui.createorder;

import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressPeer;
import com.selsavio.orders.SearchSet;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class AddressContentProposalProvider implements IContentProposalProvider {

	private static Logger log = Logger.getLogger(AddressContentProposalProvider.class);
	
	/**
	 * Each constant holds the property name used both to look up the database column here and to
	 * read the value from an OrderAddress in AddressProposal.
	 */
	public enum SourceField {
		COMPANY("company"),
		FIRST_NAME("nameFirst"),
		LAST_NAME("nameLast");
		
		String property;
		
		private SourceField(String property) {
			this.property = property;
		}
	}
	
	private SourceField source;
	
	public AddressContentProposalProvider(SourceField source) {
		this.source = source;
	}
	
	public IContentProposal[] getProposals(String contents, int position) {
		// Null or fewer than three characters returns no proposals without touching the database.
		if (contents == null || contents.length() < 3) {
			return new IContentProposal[0]; // Empty set
		}
		
		SearchSet addressFinder = new SearchSet(OrderAddressPeer.getInstance().getTableName(), "1");
		
		ArrayList<Object> params = new ArrayList<Object>();
		// A trailing "%" makes this a prefix match: typing "Acm" matches "Acme Corp".
		params.add(contents+"%");
		
		addressFinder.addHorizontalAndSet(OrderAddressPeer.getInstance().getColumnIdentifier(source.property)
				+" LIKE ?", params);
		
		OrderAddress[] matches;
		try {
			matches = OrderAddressPeer.getInstance().loadDistinctAddresses(addressFinder);
		} catch (SQLException e) {
			log.error(e,e);
			// The query is rendered with "SELECT *" only for the log; the caller gets an empty
			// array.
			log.error("Failed SearchSet: "+addressFinder.getQuery("SELECT *"));
			return new IContentProposal[0];
		}
		matches = OrderAddressPeer.getInstance().filterIncompleteAddresses(matches);
		IContentProposal[] proposals = new IContentProposal[matches.length];
		int i = 0;
		for (OrderAddress match : matches) {
			proposals[i++] = new AddressProposal(source, match, position);
		}
		return proposals;
	}

}
