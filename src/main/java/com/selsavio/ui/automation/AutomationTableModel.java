/*
 * Swing table model over the automation plugins, which are loaded once in the constructor. Column
 * 0 holds the editable automatic flag. Column 1 holds the plugin name followed by "  ( ? )". Edits
 * to column 0 are written back to the plugin through setValueAt.
 */
package com.selsavio.ui.automation;

import com.selsavio.plugins.automation.AutomationManager;
import com.selsavio.plugins.automation.AutomationPlugin;

import java.util.List;

import javax.swing.table.AbstractTableModel;

class AutomationTableModel extends AbstractTableModel {

	List<AutomationPlugin> automations; 
	
	String[] columnNames = { "Automatic",
							"Automation" };
	
	AutomationTableModel(){
		super();
		automations = AutomationManager.getAutomationPlugins();
	}
	
	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getRowCount() {
		return automations.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AutomationPlugin automation = automations.get(rowIndex);
		Object value = null;
		switch(columnIndex) {
		case 0: 
			// Boxed to Boolean, which getColumnClass reports so the column renders as a checkbox.
			value = automation.isAutomatic(); break;
		case 1: 
			value = automation.getName() + "  ( ? )"; break;
		default: break;
		}
		return value;
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	public Class getColumnClass(int c){
		// The column type comes from row 0's value, so this needs at least one plugin.
		return getValueAt(0,c).getClass();
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex){
		
		AutomationPlugin automation = automations.get(rowIndex);
		switch(columnIndex) {
		case 0: 
			// Only column 0 writes back; a value given for any other column is ignored.
			automation.setAutomatic((Boolean)value); break;
		default: break;
		}
		
	}
	
	public boolean isCellEditable(int row, int col){ 
		// Only column 0 is editable, matching what setValueAt handles.
		if(col < 1){ 
			return true;
		}else{ 
			return false; 
		} 
	}

}
