/*
 * Stores a weight as a whole count of tenths of milligrams (dmg) in the inherited value and set
 * fields, converting on the way in and out. Every constructor and converter multiplies the
 * incoming number by the unit's factor and rounds half-even to a long. Readers divide by the
 * factor, round to that unit's round decimals, then format the result. Database reads default to
 * grams and fillIn writes grams, so a column round-trips in grams. The nested transformers parse
 * "number unit" text and format weights, falling back to a default text when the weight is unset.
 */
package com.selsavio.util;

import com.selsavio.db.Database;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.collections.Transformer;
import org.w3c.dom.Node;

public class DBWeight extends DBLong {
    private static final long serialVersionUID = 1L;

    /**
     * Each factor is the number of dmg in one unit: 1 g is 1000 mg, so 10000; 1 kg is 1E07; 1 lb
     * is 453.59237 g, so 4.5359237E06. displayDecimals sets the default text precision, and
     * roundDecimals sets the scale kept when dividing back out.
     */
    public static enum Unit {
        LBS("pounds", 2, 4.5359237E06, 6),
        OZ("ounces", 2, 283495.231, 5),
        KG("kilograms", 2, 1E07, 6),
        G("grams", 0, 10000.0, 4),
        MG("milligrams", 0, 10.0, 0),
        DMG("tenths of milligrams", 0, 1.0, 0),
        ;

        private String description;
        private int displayDecimals;
        private double factor;
        private int roundDecimals;

        Unit(String description,
                     int displayDecimals,
                     double factor,
                     int roundDecimals)
        {
            this.description = description;
            this.displayDecimals = displayDecimals;
            this.factor = factor;
            this.roundDecimals = roundDecimals;
        }

        public String getDescription() {
            return description;
        }

        public String getAbbreviation() {
            return name().toLowerCase();
        }

        public String getDisplayName() {
            return getDescription() + " (" + getAbbreviation() + ")";
        }

        public double getFactor() {
            return factor;
        }

        public int getRoundDecimals() {
            return roundDecimals;
        }

        /**
         * Every constant must appear in one of these two arrays, or getBaseSystemUnits throws for
         * it.
         */
        private static Unit[] imperialUnits = new Unit[] {LBS, OZ};
        private static Unit[] metricUnits = new Unit[] {KG, G, MG, DMG};

        /**
         * Pounds and ounces map to LBS, and the four metric units map to KG.
         */
        public Unit getBaseSystemUnits() {
            for (Unit each: imperialUnits) {
                if (this.equals(each)) return LBS;
            }
            for (Unit each: metricUnits) {
                if (this.equals(each)) return KG;
            }

            throw new IllegalStateException("Please update imperial and metric units lists");
        }

        /**
         * Matches the lowercase abbreviation or the full description, ignoring case, and takes the
         * first match in declaration order, so "Grams" and "g" both give G. A null or unmatched
         * string returns def.
         */
        public static Unit guess(String unit, Unit def) {
            for (Unit u : Unit.values())
                if (u.getAbbreviation().equalsIgnoreCase(unit) || u.getDescription().equalsIgnoreCase(unit))
                    return u;

            return def;
        }
    }

    public DBWeight(
            ResultSet rs,
            String key
    ) throws SQLException
    {
        this(rs, key, Unit.G);
    }

    /**
     * Outside SQLite the column is read as a BigDecimal, and toPlainString gives its digits
     * without an exponent; SQLite columns are read as text directly. A null column yields an unset
     * weight.
     */
    public DBWeight(ResultSet rs, String key, Unit type) throws SQLException {
        DBLong d;

        if(!Database.isSqlite()) {
            BigDecimal bd = rs.getBigDecimal(key);

            d = convertToDmg(bd != null ? bd.toPlainString() : null, type);
        } else {
           d = convertToDmg(rs.getString(key), type);
        }

        this.value = d.value;
        this.set = d.set;
    }

    /**
     * Binds the weight in grams at four decimals, matching the default unit of the ResultSet
     * constructor; 15000 dmg binds as 1.5000.
     */
    public void fillIn(PreparedStatement s, int i) throws SQLException {
        asDBDecimal(Unit.G).fillIn(s, i);
    }

    public DBWeight(Node node, Unit type) throws NumberFormatException {
        // A null node leaves the weight unset.
        set = false;
        if (node == null) return;

        final DBLong d = convertToDmg(node.getNodeValue(), type);
        this.value = d.value;
        this.set = d.set;
    }

    /**
     * Accepts "number" or "number unit". Without a unit the number is milligrams, so "250" gives
     * 2500 dmg. The unit is compared with the constant name ignoring case, so "2 KG" gives
     * 20000000. An unmatched unit stays MG, and three or more parts throw.
     */
    public DBWeight(String val) {
        final String[] components = val.split("\\s+");
        if (components.length > 2) throw new IllegalArgumentException("Illegal weight format.");
        Unit unit = Unit.MG;
        if (components.length == 2) {
            for (Unit unitCandidate: Unit.values()) {
                if (unitCandidate.name().equalsIgnoreCase(components[1])
                ||  unitCandidate.getDisplayName().equalsIgnoreCase(components[1]))
                {
                    unit = unitCandidate;
                    break;
                }
            }
        }

        final DBLong v = DBWeight.convertToDmg(components[0], unit);
        this.set = v.isSet();
        this.value = v.asLong(0L);
    }

    public DBWeight(String val, Unit type) {
        super(convertToDmg(val, type));
    }

    public DBWeight(double val, Unit type) {
        // Double.toString turns 0.1 into the text "0.1", so the decimal shortest form is
        // converted, not the binary expansion.
        super(convertToDmg(Double.toString(val), type));
    }

    /**
     * Note the expected dmg argument is the DMG (decimilligram) value to set.
     */
    public DBWeight(DBLong dmg) {
        super(dmg);
    }

    public DBWeight() {
    	
    }

    public DBWeight(final DBDecimal s, final Unit type) {
    	super(convertTodmg(s, type));
    }

    public DBWeight(int i) {
        // 5 mg becomes 50 dmg.
        super(convertTodmg(new DBDecimal(i), Unit.MG)); // value is in milligrams
    }

    /**
     * The arithmetic runs on the inherited dmg count and is rewrapped so callers keep the weight
     * type; both operands hold dmg, so units never mix.
     */
    public DBWeight multiply(int b) throws DBUnsetException {
        return new DBWeight(super.multiply(b));
    }

    public DBWeight add(DBWeight b) throws DBUnsetException {
        return new DBWeight(super.add(b));
    }

    public DBWeight divide(int b) throws DBUnsetException {
        return new DBWeight(super.divide(b));
    }

    public static DBLong convertToDmg(String val, Unit type) {
        return convertTodmg(new DBDecimal(val), type);
    }

    public static DBLong convertTodmg(final DBDecimal val, final Unit type) {
        
    	// An unset input returns an unset DBLong instead of converting.
    	if (!val.isSet()) return new DBLong();
        
        DBDecimal in  = new DBDecimal(val);
        DBDecimal out = null;
        
        try {
        	// Example: 2 oz is 2 × 283495.231 = 566990.462, which rounds to 566990 dmg.
        	out = in.multiply(new DBDecimal(Double.valueOf(type.getFactor())));
        } catch (DBUnsetException e) {
        	throw new IllegalArgumentException("Could not convert " + val + " " + "to decimal.");
        }
        
        return decimalToDBLong(out);
    }

    private static DBLong decimalToDBLong(DBDecimal out) {
		// Half-even rounding sends exact halves to the even neighbour: 2.5 becomes 2 and 3.5
		// becomes 4.
		return out.isSet() ? new DBLong(out.asBigDecimalForce().setScale(0, BigDecimal.ROUND_HALF_EVEN).longValue()) : new DBLong();
	}

    /**
     * Converts to the given unit, rounded to that unit's round decimals.
     */
    public DBDecimal asDBDecimal(Unit g) {
    	
    	if (!set) return new DBDecimal();
    	
    	// Divides the dmg count by the factor to roundDecimals places, half-even, using the double
    	// factor's exact binary value. 566990 dmg in ounces is 1.99999837…, which at five places
    	// gives 2.00000 and absorbs the rounding loss from input.
    	return new DBDecimal(this.asDBDecimal().asBigDecimalForce().divide(new BigDecimal(g.getFactor()), g.getRoundDecimals(), BigDecimal.ROUND_HALF_EVEN));
	}

    public String toStringWithDecimals(Unit type, int i) throws DBUnsetException {
        final DBDecimal d = asDBDecimal(type);
        if (!d.isSet()) throw new DBUnsetException();

        BigDecimal bd = d.value;
        // Display rounding is half-up, unlike the half-even rounding used in conversion: 1.5000 g
        // at zero places shows as "2".
        bd = bd.setScale(i, BigDecimal.ROUND_HALF_UP);
        return bd.toPlainString();
    }

    public String toStringWithUnitDecimals(Unit type) throws DBUnsetException {
        // Uses the unit's display decimals: two for pounds, ounces and kilograms, none for the
        // rest.
        return toStringWithDecimals(type, type.displayDecimals);
    }

    public String toStringWithUnitDecimals(Unit type, String def) {
        return toStringWithDecimals(type, type.displayDecimals, def);
    }

    public double asDouble(Unit type) throws DBUnsetException {
        final DBDecimal d = asDBDecimal(type);
        if (!d.isSet()) throw new DBUnsetException();
    
        return d.value.doubleValue();
    }

    public String toString(Unit type) throws DBUnsetException {
    	if (!set) throw new DBUnsetException();
    	
        final DBDecimal d = asDBDecimal(type);
        if (!d.isSet()) throw new DBUnsetException();

        BigDecimal bd = d.value;
        // Always two places, whatever the unit's display decimals.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        
        return bd.toPlainString();
    }

	public Object clone() {
		// Builds a fresh instance and copies the count and flag instead of calling Object.clone.
		DBWeight r = new DBWeight();
		
		r.set   = this.set;
		r.value = this.value;
		
		return r;
	}

    /**
     * Turns an unset weight into an AssertionError, for callers that know the weight is set.
     */
    public String toStringForce(Unit type) {
        try {
            return toString(type);
        } catch (DBUnsetException e) {
            throw new AssertionError("Tried to reference unset weight.");
        }
    }

    /**
     * Returns def instead of throwing when the weight is unset.
     */
    public String toStringWithDecimals(Unit type, int i, String def) {
        try {
            return toStringWithDecimals(type, i);
        } catch (DBUnsetException e) {
            return def;
        }
    }

    public String toStringWithDecimalsForce(Unit type, int i) {
        try {
            return toStringWithDecimals(type, i);
        } catch (DBUnsetException e) {
            throw new AssertionError("Tried to reference unset weight.");
        }
    }

    /**
     * Parses text. The configured unit applies when the text has no unit or an unrecognised one.
     */
    public static class FromString implements Transformer {
        private Unit unit;

        public FromString(Unit unit) {
            this.unit = unit;
        }

        public Object transform(Object o) {
            String s = (String) o;

            // A null string yields an unset weight rather than failing.
            if (s == null) return new DBWeight();

            final String[] parts = s.split("\\s+");
            Unit u = unit;
            // Only the first two whitespace-separated parts are used, so "3 lbs" becomes 3 in LBS
            // and any extra words are ignored.
            if (parts.length > 1) {
                s = parts[0];
                u = DBWeight.Unit.guess(parts[1], unit);
            }

            try {
                return new DBWeight(s, u);
            } catch (NumberFormatException e) {
                return new DBWeight();
            }
        }
    }

    public static class ToString implements Transformer {
        private Unit defaultUnit;
        private Integer decimalPoints;
        private String defaultValue;

        public ToString(Unit defaultUnit, Integer decimalPoints, String defaultValue) {
            this.defaultUnit = defaultUnit;
            this.decimalPoints = decimalPoints;
            this.defaultValue = defaultValue;
        }

        public ToString(Unit defaultUnit, String defaultValue) {
            this(defaultUnit, null, defaultValue);
        }

        public Object transform(Object o) {
            final DBWeight weight = (DBWeight) o;
            // With no explicit decimal count the unit's display decimals apply. An unset weight
            // becomes defaultValue in either branch.
            if (decimalPoints == null) {
                return weight.toStringWithUnitDecimals(defaultUnit, defaultValue);
            } else {
                return weight.toStringWithDecimals(defaultUnit, decimalPoints, defaultValue);
            }
        }
    }
    
    /**
     * Matches only the constant name ignoring case, unlike guess, which also accepts descriptions.
     * An unknown string returns null, and unitString must be non-null.
     */
    public static Unit getUnitConstant(final String unitString) {
    
       Unit unit = null;
       
       for (Unit each: Unit.values()) {
           if (unitString.equalsIgnoreCase(each.name())) {
               unit = each;
           }
       }
       
       return unit;
    }
}
