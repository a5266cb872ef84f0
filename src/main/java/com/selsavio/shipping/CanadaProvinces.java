/*
 * Maps province and territory names to abbreviations by running USStates.lookup over its own table
 * of pairs; only the name-to-abbreviation direction is offered.
 */
package com.selsavio.shipping;

/**
 * Postal abbreviations of the Canadian provinces and territories. Lookups ignore case and
 * surrounding spaces and return null when nothing matches.
 */
public class CanadaProvinces {

    /**
     * Pairs of {name, abbreviation}.
     */
    private static final String[][] PROVINCES = {
        {"Alberta", "AB"},
        {"British Columbia", "BC"},
        {"Manitoba", "MB"},
        {"New Brunswick", "NB"},
        {"Newfoundland and Labrador", "NL"},
        {"Nova Scotia", "NS"},
        {"Ontario", "ON"},
        {"Prince Edward Island", "PE"},
        {"Quebec", "QC"},
        {"Saskatchewan", "SK"},
        {"Northwest Territories", "NT"},
        {"Nunavut", "NU"},
        {"Yukon", "YT"},
    };

    private CanadaProvinces() {
    }

    /**
     * "ontario" gives "ON"; an unknown or null name gives null, as does an abbreviation.
     */
    public static String getAbbreviation(String name) {
        // Column 0 is searched and column 1 returned; the input is only trimmed, so " quebec "
        // gives "QC".
        return USStates.lookup(PROVINCES, name, 0, 1);
    }
}
