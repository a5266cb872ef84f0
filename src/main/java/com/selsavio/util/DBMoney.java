package com.selsavio.util;

import com.selsavio.base.Application;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.collections.Transformer;

/**
 * An amount plus a currency code. It is unset exactly when the amount is unset. In the database it
 * takes two columns: the amount column and the same name with "_currency" appended.
 */
public class DBMoney extends DBType implements Comparable<DBMoney> {

    private static final long serialVersionUID = 1L;
	private DBDecimal amount = new DBDecimal();
    private String currency;

	/**
	 * Creates the unset DBMoney
	 */
	public DBMoney() {}

    /**
     * Creates the DBMoney
     * @param amount null is accepted and means the amount is not set.
     * @param currency
     */
	public DBMoney(DBDecimal amount, String currency) {
	    this(amount, currency, true);
	}
	
	/**
     * Creates the DBMoney
     * @param amount null is accepted and means the amount is not set.
	 * @param checkCurrency true if the check is required, false otherwise
     * @param currency
     */
    private DBMoney(DBDecimal amount, String currency, boolean checkCurrency) {
    	// A null amount is replaced with an unset DBDecimal so that the rounding and isSet calls
    	// below always have an object to work on.
    	if (amount == null) {
            amount = new DBDecimal();
        }
        // Only the ResultSet and clone paths skip this check. There the currency can legitimately
        // be null, for example when the currency column is SQL NULL.
        if (checkCurrency) {
            if (currency == null) {
                throw new IllegalArgumentException("Currency should be specified");
            }
        }
        this.amount = amount.roundedToCents();
        this.currency = currency;
        // The set flag comes from the amount alone, so a null currency does not make the value
        // unset.
        this.set = amount.isSet();
    }
    
    /**
     * Creates the DBMoney
	 * @param amount
     * @param currency
     */
    public DBMoney(String amount, String currency) {
        this(new DBDecimal(amount), currency);
    }

	/**
     * Creates the DBMoney
     * @param amount
	 * @param currency
     */
    public DBMoney(Double amount, String currency) {
        this(new DBDecimal(amount), currency);
    }

    /**
     * Creates the DBMoney
     * @param amount
     * @param currency
     */
    public DBMoney(BigDecimal amount, String currency) {
        this(new DBDecimal(amount), currency);
    }
    

    /**
     * Creates DBMoney from two fields: amount field readFrom and the currency, stored in the field readFrom + "_currency"
     * @param rs
     * @param readFrom
     * @throws SQLException 
     */
    public DBMoney(ResultSet rs, String readFrom) throws SQLException {
        // Reads the column pair readFrom and readFrom + "_currency", for example "price" and
        // "price_currency". A SQL NULL currency becomes null here.
        this(new DBDecimal(rs, readFrom), new DBString(rs, readFrom + "_currency").toString(null), false);
    }
    
    public DBMoney(org.dom4j.Node node, String currency) {
    	this(new DBDecimal(node), currency);
    }
    
    /**
     * Attempts to guess the currency. If it finds the currency sign ($, ...)
     * in the string, then the currency is guessed based on that, otherwise just "USD" currency is assuming.
     * @param stringValue
     * @return
     */
    public static DBMoney fromStringGuessCurrency(String stringValue) {
    	// "USD" is the result when neither a symbol nor a Currency name is found. A null input
    	// gives an unset amount that still carries "USD".
    	String currency = "USD";
    	DBDecimal value = null;
    	if (stringValue != null) {
    		// Only the first matching symbol is used and removed, checked in this order. For
    		// example, "$ 12.50" becomes USD with " 12.50".
    		String[][] guessList = new String[][] {{"$", "USD"}, {"\u00A3", "GBP"}, {"\u20AC", "EUR"}};
    		for(String[] guessPair : guessList) {
    			if (stringValue.contains(guessPair[0])) {
    	    		currency = guessPair[1]; 
    				stringValue = stringValue.replace(guessPair[0], "");
    				break;
    			}
    		}
    		
    		/*
    		 * If stringValue has symbol substring of a currency string
    		 */
    		for(Currency cur: Currency.values()) {
    			// Every Currency whose name appears matches, and a later match overrides both the
    			// earlier one and the symbol. Only the first occurrence of each name is removed.
    			if (stringValue.toLowerCase().contains(cur.toString().toLowerCase())) { 
    				currency = cur.toString(); 
    				// Case insensitive removal of Currency +Symbol value string
    				stringValue = stringValue.replaceFirst("(?i)"+cur.toString(),"");
    			}
    		}
    		
    		// Remove the spaces from input string
    		stringValue = stringValue.replaceAll("\\s", "");
    		value = new DBDecimal(stringValue, true);
    	}
		return new DBMoney(value, currency);
	}

	/* (non-Javadoc)
     * @see com.selsavio.util.DBType#fillIn(java.sql.PreparedStatement, int)
     */
    @Override
    public void fillIn(PreparedStatement statement, int index) throws SQLException {
        // Takes two consecutive parameters: the amount at index and the currency at index + 1.
        // This mirrors the column pair read by the ResultSet constructor.
        getAmount().fillIn(statement, index);
        new DBString(getCurrency()).fillIn(statement, index + 1);
    }
    
    /**
     * Returns DBMoney from the string value. The string value should be "<amount> <currency>", for example "5 USD", "5.666 CAD".
     * If the string value is not properly formated, the IllegalArgumentException is thrown.
     * 
     * @param valueAndCurrency
     * @return
     */
    public static DBMoney fromString(String valueAndCurrency) {
        if (valueAndCurrency == null) {
            throw new IllegalArgumentException("String in format \"<value> <currency>\" (e.g.: 5 USD) should be specified");
        }
        // Only the first two space-separated tokens are used, so "5 USD extra" gives 5 USD. A
        // single token such as "5" or "" fails the length check.
        String[] valueAndCurrencyArray = valueAndCurrency.split(" ");
        if (valueAndCurrencyArray.length < 2) {
            throw new IllegalArgumentException("Currency should be specified");
        }
        return new DBMoney (valueAndCurrencyArray[0],valueAndCurrencyArray[1] );
    }
    
    /**
     * Like fromString, but instead of throwing an exception in case of format error, returns an unset DBMoney
     * @param valueAndCurrency
     * @return
     */
    public static DBMoney fromStringForce(String valueAndCurrency) {
        try {
            return fromString(valueAndCurrency);
        } catch (IllegalArgumentException e) {
            // The unset result has a null currency.
            return new DBMoney();
        }
    }
    
    /**
     * Like fromStringForce, except, if the valueAndCurrency string could not be parsed as value+currency
     * pair, then try to interpret it as a numerical value and create a DBMoney out of it with defaultCurrency 
     * @param valueAndCurrency
     * @param defaultCurrency
     * @return
     */
    public static DBMoney fromStringWithCompatibility(String valueAndCurrency, String defaultCurrency) {
        // Any IllegalArgumentException, including the one thrown for a null input, leads to
        // treating the whole string as a bare amount in defaultCurrency.
        try {
            return fromString(valueAndCurrency);
        } catch (IllegalArgumentException e) {
            // No currency. Assume it's just a value string then.
        	return new DBMoney(valueAndCurrency, defaultCurrency);
        }
    }
    
    /**
     * Like fromStringWithCompatibility, except if the valueAndCurrency does not even look like a number (e.g. "Hello World")
     * then just return unset DBMoney
     * @param valueAndCurrency
     * @param defaultCurrency
     * @return
     */
    public static DBMoney fromStringWithCompatibilityForce(String valueAndCurrency, String defaultCurrency) {
        try {
            return fromString(valueAndCurrency);
        } catch (IllegalArgumentException e) {
            // No currency. Assume it's just a value string then.
        	return fromStringForce(valueAndCurrency+" "+defaultCurrency);
        }
    }
    
	/* (non-Javadoc)
     * @see com.selsavio.util.DBType#clone()
     */
    @Override
    public Object clone() {
        // Passes false so that unset or currency-less values can be cloned without throwing.
        return new DBMoney(amount, currency, false);
    }
    
    /**
     * Returns the amount
     * @return
     */
    public DBDecimal getAmount() {
		return amount;
	}
    
    /**
     * Returns the currency
     * @return
     */
	public String getCurrency() {
		return currency;
	}
	
	/* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object another) {
        if (another instanceof DBMoney) {
            return equals((DBMoney) another);
        }
        return false;
    }

    /**
     * Compares two DBMoney's for equality (same as <code>equals()</code>)
     * @param another
     * @return
     */
    public boolean equals(DBMoney another) {
		// Any two unset values are equal whatever their currencies. A set value never equals an
		// unset one.
		return another != null && (bothUnset(another) || contentEquals(another));
	}

	private boolean contentEquals(DBMoney another) {
		// Currency codes are compared case-sensitively, so "usd" and "USD" differ.
		return isSet() && another.isSet() && 
				amount.equals(another.amount) && 
				currency.equals(another.currency);
	}

	private boolean bothUnset(DBMoney another) {
		return !isSet() && !another.isSet();
	}
	
	/**
	 * Returns sum of "this" money amount with the passed. 
	 * Should be used only for to add money with the same currency. 
	 * Result is unset if this and argument have different currencies. 
	 * note "b" is never changed.
	 * @param b
	 * @return
	 */
	public DBMoney add(DBMoney b) {
	    return addOrSubstract(b, true);
	}
	
	/**
	 * Returns a new DBMoney, subtracting value of argument "b" from "this" money value. 
	 * Should be used only for to subtract money with the same currency. 
	 * Result is unset if this and argument have different currencies. 
	 * note "b" is never changed.
	 * @param b
	 * @return
	 */
	public DBMoney substract(DBMoney b) {
	    return addOrSubstract(b, false);
	}
	
	/**
	 * The order of checks matters. Unset comes first, then the zero shortcuts, which return the
	 * other operand instance itself. Only after those is the currency compared. So 0 CAD plus 5
	 * USD gives the 5 USD object, not unset.
	 */
	public DBMoney addOrSubstract(DBMoney b, boolean addOperation) {
        // If any one is unset return unset money.
        if (!isSet() || !b.isSet()) {
            return new DBMoney(); 
        }
		// Check if the value of this is zero and, when adding, return
		// the b money object.
        if (isZero() && addOperation) {
            return b;
        }
        // Check if the value of b is zero and return
		// this money object.
        if (b.isZero()) {
            return this;
        }
        if (currencyNotTheSameWith(b)) {
            return new DBMoney();
        }
        try {
            // The result goes through the public constructor, so it is rounded with roundedToCents
            // and needs a non-null currency.
            return new DBMoney(addOperation ? getAmount().add(b.getAmount()) : getAmount().subtract(b.getAmount()), currency);
        } catch (DBUnsetException e) {
            return new DBMoney();
        }
	}

    private boolean currencyNotTheSameWith(DBMoney b) {
        return !currency.equals(b.currency);
    }

    public boolean isZero() {
		return isSet() && getAmount().isZero();
	}
	
	/**
	 * Returns true if the money is set and its amount is not zero.
	 * 
	 * @return
	 */
	public boolean isNonZero() {
		return isSet() && !isZero();
	}

	/**
	 * returns a new DBMoney whose amount is multiplied by the argument k
	 * @param k
	 * @return
	 */
    public DBMoney multiply(DBDecimal k) {
        try {
            // A DBUnsetException from DBDecimal turns into unset money instead of propagating.
            return new DBMoney(getAmount().multiply(k), getCurrency());
        } catch (DBUnsetException e) {
            return new DBMoney();
        }
    }

    /**
	 * returns a new DBMoney whose amount is divided by the argument k
	 * @param k
	 * @return
	 */
    public DBMoney divide(DBDecimal k) {
        try {
            return new DBMoney(getAmount().divide(k), getCurrency());
        } catch (DBUnsetException e) {
            return new DBMoney();
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(DBMoney b) {
        // Unset sorts before set. Different currencies compare as 0, so 5 USD and 7 CAD compare as
        // 0 while equals says they differ.
        if (!isSet() && !b.isSet()) {
            return 0;
        }
        if (!isSet() && b.isSet()) {
            return -1;
        }
        if (isSet() && !b.isSet()) {
            return 1;
        }
        if (!currencyIsTheSameWith(b)) {
            // Money of different currencies is treated as equal
            return 0;
        }
        return getAmount().compareTo(b.getAmount());
    }
    
	private boolean currencyIsTheSameWith(DBMoney b) {
		return getCurrency().equals(b.getCurrency());
	}

	/**
	 * Returns money in the form of "<amount> <currency>"
	 * in case it's unset, returns the given default value
	 * @param def
	 * @return
	 */
	public String toString(String def) {
		if (!set) {
			return def;
		}
		// The output shape "<amount> <currency>" is the one fromString parses back.
		return getAmountString() + " " + currency;
	}
	
	/* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		return toString("<not set>");
	}
    
	 /**
     * Returns just the amount string, e.g. "5.55". Does not append the currency. Rounds to two digits after decimal point.
     * @return
     */
	public String getAmountString() {
		return getAmount().toStringWithDecimals(2);
	}
	
	public String getAmountString(String def) {
		return getAmount().toStringWithDecimals(2, def);
	}
	
	public static Transformer fromString = new Transformer() {
        public Object transform(Object input) {
            String string = (String) input;
            // Reads the default locale on every call. java.util.Currency.getInstance(Locale)
            // throws IllegalArgumentException when that locale has no supported country.
            String currencyCodeOfLocalMachine = java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            return DBMoney.fromStringWithCompatibilityForce(string, currencyCodeOfLocalMachine);
        }
    };
    
    public static Transformer toString = new Transformer() {
        public Object transform(Object input) {
            DBMoney dbMoney = (DBMoney) input;
            // An unset value becomes "".
            return dbMoney.toString("");
        }
    };

    /**
     * Thrown when rates are needed but not available. 
     *
     */
    public static class RatesUnavailableException extends Exception {
        public RatesUnavailableException(String message) {
            super(message);
        }
        
        public RatesUnavailableException(Throwable cause) {
            super(cause);
        }
        
        public RatesUnavailableException(String message, Throwable cause) {
            super(message, cause);
        }
    }
    
    /**
     * Used as source of the exchange rates
     *
     */
    public interface CurrencyRatesService {
        /**
         * The rate is a multiplier: target amount = source amount × rate. For example, 10 CAD at
         * 0.625 is 6.25 USD.
         */
        public DBDecimal getRate(String sourceCurrency, String destinationCurrency) throws RatesUnavailableException;
    }
    
    /**
     * Converts the current money to a given currency, using the rate source 
     * @param targetCurrency
     * @param rates
     * @throws RatesUnavailableException
     * @return
     */
    public DBMoney convertedTo(String targetCurrency, CurrencyRatesService rates) throws RatesUnavailableException {
        // Unset money converts to unset money without consulting the rate source.
        if (!isSet()) {
            return new DBMoney();
        }
        // Identical codes skip the rate lookup and return this instance. The comparison is
        // case-sensitive.
        if (getCurrency().equals(targetCurrency)) {
            return this;
        }
        try {
            // Exceptions from the rate source propagate unchanged, including unchecked ones. An
            // unset rate surfaces as a RuntimeException, not as RatesUnavailableException.
            DBDecimal rate = rates.getRate(getCurrency(), targetCurrency);
            return new DBMoney(getAmount().multiply(rate), targetCurrency);
        } catch (DBUnsetException e) {
            throw new RuntimeException("Should never happen");
        }
    }
    
    /**
     * Converts money to the global default currency-rates service (from the Application context)
     * @param targetCurrency
     * @return
     * @throws RatesUnavailableException
     */
    public DBMoney convertedTo(String targetCurrency) throws RatesUnavailableException {
        return convertedTo(targetCurrency, Application.getCurrencyRatesService());
    }

    /**
     * If one of the money amounts is unset, returns the other one,
     * otherwise sums them.
     * Returns unset money in case of currency mismatch.
     * @param b
     * @return
     */
    public DBMoney sumOrNonEmpty(DBMoney b) {
        // Returns an operand instance when the other is unset. When both are unset, b is returned.
        if (!isSet()) {
            return b;
        } else if (!b.isSet()) {
            return this;
        } else {
            return add(b);
        }
    }

	public boolean isUSD() {
		return (isSet() && "USD".equals(getCurrency()));
	}
	
	/**
	 * An unset value always becomes 0 USD, whatever currency it held before.
	 */
	public DBMoney zeroIfEmpty() {
	    if (isSet()) {
	        return this;
	    } else {
	        return new DBMoney("0", "USD");
	    }
	}
	
	public String toMonetaryString(Locale locale) {
	    double value = 0;
        try {
            // The amount passes through a double before formatting. If asDouble throws
            // DBUnsetException, the result is "".
            value = getAmount().asDouble();
        } catch (DBUnsetException e) {
            return ""; 
        }
        
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        // Throws IllegalArgumentException for a code that is not ISO 4217 and NullPointerException
        // for a null currency.
        java.util.Currency currency = java.util.Currency.getInstance(getCurrency());
        nf.setCurrency(currency);
        String formattedValue = nf.format(value);
        return formattedValue; 
	}
	
	public String toMonetaryString() {
	    return toMonetaryString(Locale.getDefault());
	}
}
