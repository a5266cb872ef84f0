/*
 * A JList whose four constructors each pass through to the matching JList constructor, then apply
 * MainFrame.DEFAULT_FONT and a minimum size of 120 by 50. The minimum size matters only under
 * layout managers that honour it.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class SList extends JList {

	private static final long serialVersionUID = 1L;
	private static final Dimension minSize = new Dimension(120, 50); 
	
	public SList () {
		super();
		this.setFont(MainFrame.DEFAULT_FONT);
		this.setMinimumSize(minSize);
	}
	
	public SList (Object[] listData) {
		super(listData);
		this.setFont(MainFrame.DEFAULT_FONT);
		this.setMinimumSize(minSize);
	}
	
	public SList (Vector listData) {
		super(listData);
		this.setFont(MainFrame.DEFAULT_FONT);
		this.setMinimumSize(minSize);
	}
	
	public SList (ListModel dataModel) {
		super(dataModel);
		this.setFont(MainFrame.DEFAULT_FONT);
		this.setMinimumSize(minSize);
	}

	
}
