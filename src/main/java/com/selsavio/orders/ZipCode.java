package com.selsavio.orders;

/**
 * Zip Code class
 */
public class ZipCode {

    private String rawZipCode;

    public ZipCode(String rawZipCodeString) {
        rawZipCode = rawZipCodeString;
    }



    public static ZipCode fromZipPlusFour(String zip5, String zip4) {
        // A blank zip4 gives zip5 alone, even if null. Otherwise nulls become "", so ("12345",
        // "6789") gives "12345-6789".
        return isStringEmpty(zip4)
        ? new ZipCode(zip5)
        : new ZipCode(emptyStringForNull(zip5) + "-" + emptyStringForNull(zip4));
    }

    public static String emptyStringForNull(String string) {
        return string == null ? "" : string;
    }

    /**
     * Kept untrimmed; getZip5 and getZip4 trim before reading.
     */
    public String getRawZipCode() {
        return  rawZipCode;
    }

    public boolean isEmpty() {
        return isStringEmpty(getRawZipCode());
    }

    public static boolean isSet(String string) {
        return string != null;
    }

    public static boolean isStringEmpty(String string) {
        // Null and whitespace-only strings both count as empty.
        return !isSet(string) || string.trim().equals("");
    }

    private String getTrimmedRawZipCode() {
        return getRawZipCode().trim();
    }

    public String getZip5() {
        if (isEmpty()) {
            return null;
        }
        String zip = getTrimmedRawZipCode();
        if (zip.length() < 5) {
            // It isn't supposed to be less than five characters. Just let whoever called
            // this next try to deal with it.
            return zip;
        } else {
            return zip.substring(0, 5);
        }
    }

    /**
     * @return null if there isn't a zip4 (ie 11215 or 11215-), the partial zip4 if it is short (ie "35" for 11215-35)
     *         or the first four characters of the zip4 (ie 11215-3512)
     */
    public String getZip4() {
        if (isEmpty()) {
            return null;
        }
        String zip = getTrimmedRawZipCode();
        if (zip.length() < 6) {
            return null;
        }
        zip = zip.substring(5);
        // Skips one dash or space after the first five characters. "11215 3512" gives "3512", and
        // "11215-" is left with nothing and returns null.
        if (zip.substring(0, 1).equals("-") || zip.substring(0, 1).equals(" ")) {
            zip = zip.substring(1);
        }

        if (zip.length() < 1) {
            return null;
        } else if (zip.length() < 4) {
            return zip;
        } else {
            return zip.substring(0, 4);
        }
    }

    @Override
    public String toString() {
        return getRawZipCode();
    }

}
