/*
 * Holds a DBString name with a frozen copy and a string flag, and gives an effective name that
 * falls back to a fixed default when the name is empty.
 */
package com.selsavio.orders;

import com.selsavio.util.DBString;

public class BusinessObject {
    private DBString name = new DBString();
    private DBString frozenName = new DBString();
    private String frozenNameFlag;
    
    public DBString getName() {
    	return this.name;
    }
    
    public void setName(DBString name) {
    	this.name = name;
    }
    
    /**
     * When the stored name is empty, a new default DBString is returned and the name field itself
     * is left unchanged.
     */
    public DBString getEffectiveName() {
    	return getName().isNotEmpty() ? getName() : getDefaultName();
    }
    
    private DBString getDefaultName() {
        return new DBString("New Object");
    }

	public String getFrozenNameFlag() {
		return frozenNameFlag;
	}

	public void setFrozenNameFlag(String frozenNameFlag) {
		this.frozenNameFlag = frozenNameFlag;
	}

	public DBString getFrozenName() {
		return frozenName;
	}

	public void setFrozenName(DBString frozenName) {
		this.frozenName = frozenName;
	}
}
