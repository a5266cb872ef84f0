/*
 * Reads the country list from an XML file in a background task that starts when the class
 * initializes, and answers lookups from it. During the streamed SAX parse, onEnd runs once for
 * each country element. It builds a Country and indexes it in two maps: one keyed by lowercase
 * letter identifier, numeric text and lowercase English name, the other by lowercase alias. Each
 * public lookup calls the task's finish before reading. Parse errors are logged and keep whatever
 * was loaded up to that point.
 */
package com.selsavio.shipping;

import com.selsavio.base.Application;
import com.selsavio.base.BackgroundTask;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ISOCountry implements ElementHandler {

    private static Logger log = Logger.getLogger(ISOCountry.class);
    /**
     * Creating the singleton runs the codeLoader initializer, so the first touch of the class
     * starts loading.
     */
    private static ISOCountry instance = new ISOCountry();

    public static final int ISO_CODE_UNITED_STATES = 840;
    public static final int ISO_CODE_UNITED_STATES_VIRGIN_ISLANDS = 850;
    public static final int ISO_CODE_PUERTO_RICO = 630;
    public static final int ISO_CODE_CANADA = 124;
    public static final int ISO_CODE_MEXICO = 484;

    private static final String COUNTRY_LIST_NAME = "config/countryNames.xml";

    /**
     * aliasToCountry is kept apart from allToCountry so that guess prefers identifier, code and
     * English name over aliases.
     */
    HashMap<String, Country> aliasToCountry = new HashMap<String, Country>();
    HashMap<String, Country> allToCountry = new HashMap<String, Country>();
    ArrayList<Country> knownCountries = new ArrayList<Country>();

    /**
     * start() is chained onto the anonymous task, so the load begins at construction and the field
     * holds start's result.
     */
    private final BackgroundTask codeLoader = new BackgroundTask("Load ISO Country Codes") {
        public Object call() throws Exception {
            setInternalList();
            return null;
        }
    }.start();

    private ISOCountry() {}

    private void setInternalList() {

        try {
            parseCountrySource();
        } catch (SAXException e) {
            log.error(e, e);
        } catch (DocumentException e) {
            log.error(e, e);
        }

        // Sorts by English name with case-sensitive compareTo, so getKnownCountries returns
        // countries in that order.
        Collections.sort(knownCountries, new Comparator<Country>() {
            public int compare(Country o1, Country o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
    }

    private void parseCountrySource() throws SAXException, DocumentException {
        SAXReader reader;

        try {
            reader = new SAXReader(true);
            reader.setXMLReaderClassName("org.apache.xerces.parsers.SAXParser");
        } catch (SAXException e) {
            throw new AssertionError("Unable to create parser.");
        }
        reader.setIgnoreComments(true);
        reader.setMergeAdjacentText(true);
        reader.setStripWhitespaceText(true);
        // Validation, schema checking and external entities are all turned off, so the file is
        // read without resolving any DTD or schema.
        reader.setValidation(false);
        reader.setFeature("http://apache.org/xml/features/validation/schema", false);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The handler is registered for each country element directly under the countries root.
        reader.addHandler("/countries/country", this);

        File file = new File(Application.getPath() + COUNTRY_LIST_NAME);
        // If the file is not in the config folder, it falls back to the same path under runtime/.
        if (!file.exists()) {
            file = new File(Application.getPath() + "runtime/" + COUNTRY_LIST_NAME);
        }

        reader.read(file);
    }

    public void onEnd(ElementPath path) {
        Element element = path.getCurrent();

        DBString name = new DBString(element.selectSingleNode("alpha/text()"));
        // Elements with no letter identifier, no numeric code or no English alias are skipped
        // entirely.
        if (name.isEmpty()) {
            return;
        }

        DBString numeric = new DBString(element.selectSingleNode("numeric/text()"));
        if (numeric.isEmpty()) {
            return;
        }

        DBString englishName = new DBString(element.selectSingleNode("alias[@lang='eng']/text()"));
        if (!englishName.isSet()) {
            return;
        }

        List<Node> aliasIter = element.selectNodes("alias/text()");
        ArrayList<String> aliases = new ArrayList<String>(0);
        for (Node aliasNode: aliasIter) {
        	String alias = aliasNode.getStringValue();
        	// Aliases that are null or empty are dropped, and repeats are kept once, in document
        	// order.
        	if ((alias != null) && (!alias.equals("")) && (!aliases.contains(alias))) {
        		aliases.add(alias);
        	}
		}

        DBBoolean isImperialUnits = new DBBoolean(element.selectSingleNode("isImperialUnits/text()"));

        // The identifier is stored uppercase. Numeric text that is not an integer makes parseInt
        // throw before anything is indexed.
        Country country = new Country(englishName.toString(), name.toString().toUpperCase(),
                Integer.parseInt(numeric.toString()), aliases.toArray(new String[0]),
                isImperialUnits);

        knownCountries.add(country);
        // For example, identifier "US", code text "840" and name "United States" give the keys
        // "us", "840" and "united states".
        allToCountry.put(name.toString().toLowerCase(), country);
        allToCountry.put(numeric.toString(), country);
        allToCountry.put(englishName.toString().toLowerCase(), country);
        for (String alias: aliases) {
            // When two countries share an alias, the later element overwrites the earlier one.
            aliasToCountry.put(alias.toLowerCase(), country);
        }
    }

    /**
     * Nothing is needed at element start; the whole element is read in onEnd.
     */
    public void onStart(ElementPath arg0) {}

    public static Country[] getKnownCountries() {
        instance.codeLoader.finish();
        return instance.knownCountries.toArray(new Country[0]);
    }

    public static Country guess(DBString country) {
        instance.codeLoader.finish();
		// The input is trimmed and lowercased to match the keys, so " United States " finds
		// "united states".
		Country match = instance.allToCountry.get(country.toString().trim().toLowerCase());
    	if (match == null) {
    		// Aliases are tried only after the main map misses; if both miss, the result is null.
    		return instance.aliasToCountry.get(country.toString().trim().toLowerCase());
    	}
		return match;
    }

    public static Country guess(String string) {
        return guess(new DBString(string));
    }

    /**
     * The empty body is enough, because calling it forces class initialization and so starts the
     * background load.
     */
    public static void load() {
        // Touching the class starts loading the country list.
    }

    public static String getCountryNameByISOIdentifier(String isoIdentifier) {
        instance.codeLoader.finish();
        if (isoIdentifier != null) {
            // This is a linear scan. Each country sits under several keys, but all of them lead to
            // the same English name.
            for (String countryCode: instance.allToCountry.keySet()) {
                Country country = instance.allToCountry.get(countryCode);
                if (country.getIsoIdentifier().equalsIgnoreCase(isoIdentifier)) {
                    return country.getEnglish();
                }
            }
        }
        return null;
    }

    public static String getCountryNameByISOCode(int isoCode) {
        instance.codeLoader.finish();
        // The map holds the numeric text as written in the file, so a code written with leading
        // zeros, such as "036", is not found for 36.
        String isoCodeStr = String.valueOf(isoCode);
        if (isoCodeStr != null) {
        	if (instance.allToCountry.containsKey(isoCodeStr)) {
                Country country = instance.allToCountry.get(isoCodeStr);
                return country.getEnglish();
            }
        }
        return null;
    }
}
