/*
 * Carries the old and new page of a page switch, with the MainFrame as source.
 */
package com.selsavio.events;

import com.selsavio.base.MainFrame;
import com.selsavio.ui.PageComposite;

public class PageChangeEvent extends Event {


	public PageComposite.Page oldPage;
	public PageComposite.Page newPage;
	public PageChangeEvent(MainFrame source, PageComposite.Page oldPage, PageComposite.Page newPage) {
		super(source);		
		this.oldPage = oldPage;
		this.newPage = newPage;
	}

}
