/*
 * Converts between names and postal abbreviations using one table of pairs. The two public methods
 * differ only in which column they search and which they return. Both go through the
 * package-private lookup, which CanadaProvinces also calls with its own table. No state changes
 * after class loading, so calls need no ordering or locking.
 */
package com.selsavio.shipping;

/**
 * Postal abbreviations of the US states, the District of Columbia, the territories and the armed
 * forces regions. Lookups ignore case and surrounding spaces and return null when nothing matches.
 */
public class USStates {

    /**
     * Pairs of {name, abbreviation}.
     */
    private static final String[][] STATES = {
        {"Alabama", "AL"},
        {"Alaska", "AK"},
        {"Arizona", "AZ"},
        {"Arkansas", "AR"},
        {"California", "CA"},
        {"Colorado", "CO"},
        {"Connecticut", "CT"},
        {"Delaware", "DE"},
        {"District of Columbia", "DC"},
        {"Florida", "FL"},
        {"Georgia", "GA"},
        {"Hawaii", "HI"},
        {"Idaho", "ID"},
        {"Illinois", "IL"},
        {"Indiana", "IN"},
        {"Iowa", "IA"},
        {"Kansas", "KS"},
        {"Kentucky", "KY"},
        {"Louisiana", "LA"},
        {"Maine", "ME"},
        {"Maryland", "MD"},
        {"Massachusetts", "MA"},
        {"Michigan", "MI"},
        {"Minnesota", "MN"},
        {"Mississippi", "MS"},
        {"Missouri", "MO"},
        {"Montana", "MT"},
        {"Nebraska", "NE"},
        {"Nevada", "NV"},
        {"New Hampshire", "NH"},
        {"New Jersey", "NJ"},
        {"New Mexico", "NM"},
        {"New York", "NY"},
        {"North Carolina", "NC"},
        {"North Dakota", "ND"},
        {"Ohio", "OH"},
        {"Oklahoma", "OK"},
        {"Oregon", "OR"},
        {"Pennsylvania", "PA"},
        {"Rhode Island", "RI"},
        {"South Carolina", "SC"},
        {"South Dakota", "SD"},
        {"Tennessee", "TN"},
        {"Texas", "TX"},
        {"Utah", "UT"},
        {"Vermont", "VT"},
        {"Virginia", "VA"},
        {"Washington", "WA"},
        {"West Virginia", "WV"},
        {"Wisconsin", "WI"},
        {"Wyoming", "WY"},
        {"American Samoa", "AS"},
        {"Guam", "GU"},
        {"Northern Mariana Islands", "MP"},
        {"Puerto Rico", "PR"},
        {"Virgin Islands", "VI"},
        {"Armed Forces Americas", "AA"},
        {"Armed Forces Europe", "AE"},
        {"Armed Forces Pacific", "AP"},
    };

    private USStates() {
    }

    /**
     * "ca" gives "California"; an unknown or null abbreviation gives null.
     */
    public static String getStateName(String abbreviation) {
        // Searches column 1 and returns column 0, the reverse of getAbbreviation; the result uses
        // the table's spelling, so "ca" gives "California".
        return lookup(STATES, abbreviation, 1, 0);
    }

    /**
     * "california" gives "CA"; an unknown or null name gives null, as does an abbreviation.
     */
    public static String getAbbreviation(String name) {
        // Searches column 0 and returns column 1; "CA" is not a name, so it gives null.
        return lookup(STATES, name, 0, 1);
    }

    /**
     * Finds the row whose column from matches value and returns its column to. Shared with
     * CanadaProvinces.
     */
    static String lookup(String[][] table, String value, int from, int to) {
        // Checked before trim, which would throw on null.
        if (value == null)
            return null;
        // Only the input is trimmed, because the table entries have no surrounding spaces, so "
        // new york " matches "New York".
        value = value.trim();
        // A linear scan in table order; the first matching row wins.
        for (String[] row : table) {
            // equalsIgnoreCase compares character by character without using a locale, so results
            // do not change with the default locale.
            if (row[from].equalsIgnoreCase(value))
                return row[to];
        }
        return null;
    }
}
