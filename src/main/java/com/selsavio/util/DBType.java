/*
 * Base for database-mapped values that share one protected set flag, which starts false and is
 * turned on by subclass constructors. The flag decides whether toCsvString and toMoneyString show
 * text or a placeholder, and the isNotSet criteria filter tests it.
 */
package com.selsavio.util;

import com.selsavio.data.criteria.Criteria;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class DBType implements Serializable, ToCsvString {
    
    private static final long serialVersionUID = -1837996465978444937L;
	protected boolean set = false;

    public boolean isSet() {
        return set;
    }
    
    @Deprecated
	public String toMoneyString(String currency) {
		if(!set) {
			return "N/A";
		}
		else {
			if (currency.equals("USD")) {
				return "$" + toStringWithDecimals(2);
			}
			else {
				return toString();
			}
		}
	}
    
    /**
     * The decimals argument is ignored here, so this matches toString unless a subclass overrides
     * it.
     */
    public String toStringWithDecimals(int decimals) {
        return toString();
    }

	public abstract void fillIn(PreparedStatement statement, int index) throws SQLException;
	
	public abstract Object clone();

	public String toCsvString() {
		if (!set) {
			return "";
		}
		else {
			return toString();
		}
	}
	
	public static final Criteria isNotSet = new Criteria() {
        public boolean matches(Object subject) {
            DBType t = (DBType) subject;
            return !t.isSet();
        }
    };
}
