/*
 * Holds a country's English name, ISO letter identifier, ISO numeric code, aliases and an optional
 * imperial-units flag. equals is deliberately loose. A String matches the numeric code, the name,
 * the identifier or any alias, ignoring case. An Integer matches the code, and another Country
 * matches by code alone. A country built from a bare name gets code 900, reports isKnown false,
 * and returns null units unless its flag is set.
 */
package com.selsavio.shipping;

import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

public class Country {

    public static final String UNITED_STATES = "United States";

    private final String english;
    private final String isoIdentifier;
    private final int isoCode;
    private final String[] aliases;

    /**
     * The flag may be unset, which getWeightUnits and getLengthUnits treat as an unknown unit
     * system.
     */
    private final DBBoolean isImperialUnits;

    public Country(String name, String isoIdentifier, int isoCode, String[] aliases) {
        this(name, isoIdentifier, isoCode, aliases, new DBBoolean());
    }

    public Country(String name, String isoIdentifier, int isoCode, String[] aliases,
            DBBoolean isImperialUnits) {
        super();
        this.english = name;
        this.isoIdentifier = isoIdentifier;
        this.isoCode = isoCode;
        this.aliases = aliases;
        this.isImperialUnits = isImperialUnits;
    }

    /**
     * The identifier stays null and the alias list empty, so only the English name or 900 can
     * match this country as a String.
     */
    public Country(DBString name) {
        // 900 marks a country that is not taken from the ISO list.
        this(name.toString(""), null, 900, new String[0], new DBBoolean());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o instanceof String) {
            String s = (String) o;

            // Check if country equals ISO code
            try {
                // A numeric string such as "840" is compared against the code; text that is not a
                // number falls through to the name checks.
                Integer i = Integer.parseInt(s);
                if (i.intValue() == this.isoCode) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // doesn't matter, s isn't an int.
            }

            // isoIdentifier can be null for bare-name countries; equalsIgnoreCase(null) is false,
            // so no exception is thrown.
            if (s.equalsIgnoreCase(this.english) || s.equalsIgnoreCase(this.isoIdentifier)) {
                return true;
            }

            for (int i = 0; i < this.aliases.length; i++) {
                if (s.equalsIgnoreCase(this.aliases[i])) {
                    return true;
                }
            }

            return false;
        } else if (o instanceof Country) {
            // Only codes are compared, so any two countries built from bare names are equal
            // whatever their names.
            Country other = (Country) o;
            return other.isoCode == this.isoCode;
        } else if (o instanceof Integer) {
            Integer i = (Integer) o;
            return i.intValue() == isoCode;
        }
        // Every other type, including null, is unequal.
        return false;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return english;
    }

    /**
     * @return Returns the name.
     */
    public String getEnglish() {
        return english;
    }

    /**
     * @return Returns the isoCode.
     */
    public int getIsoCode() {
        return isoCode;
    }

    /**
     * @return Returns the isoIdentifier.
     */
    public String getIsoIdentifier() {
        return isoIdentifier;
    }

    /**
     * @return True unless the country was built from a bare name.
     */
    public boolean isKnown() {
        // 900 is the code the bare-name constructor assigns.
        return isoCode != 900;
    }

    /*
     * Convenience Implementations of equals().
     */
    public boolean isUS() {
        // These checks compare the numeric code against ISOCountry's constants, so they work for
        // both parsed and hand-built countries.
        return isoCode == ISOCountry.ISO_CODE_UNITED_STATES;
    }

    public boolean isUSVirginIslands() {
        return isoCode == ISOCountry.ISO_CODE_UNITED_STATES_VIRGIN_ISLANDS;
    }

    public boolean isPuertoRico() {
        return isoCode == ISOCountry.ISO_CODE_PUERTO_RICO;
    }

    public boolean isCanada() {
        return isoCode == ISOCountry.ISO_CODE_CANADA;
    }

    public boolean isMexico() {
        return isoCode == ISOCountry.ISO_CODE_MEXICO;
    }

    public DBBoolean isImperialUnits() {
        return isImperialUnits;
    }

    public DBWeight.Unit getWeightUnits() {
        if (isImperialUnits().isSet()) {
            // A set true value means pounds and a set false value means kilograms.
            return isImperialUnits().isTrue() ? DBWeight.Unit.LBS : DBWeight.Unit.KG;
        } else {
            // unknown unit system
            return null;
        }
    }

    public DBLength.Units getLengthUnits() {
        if (isImperialUnits().isSet()) {
            // Same rule as weight: true gives inches, false gives centimetres, unset gives null.
            return isImperialUnits().isTrue() ? DBLength.Units.IN : DBLength.Units.CM;
        } else {
            return null;
        }
    }
}
