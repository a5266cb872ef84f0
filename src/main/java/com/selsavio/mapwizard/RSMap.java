/*
 * Holds a mapping from destination fields to source header names, together with the header list
 * and the source connection settings, and saves it to or loads it from JSON. Non-repeatable
 * destinations map to a single header in singleLinks, and repeatable ones map to an ordered list
 * in repeatLinks; each accessor rejects a destination of the wrong kind. Source settings live in
 * auxiliaryData keyed by AuxiliaryKey, and a key's default is returned when no value is stored.
 * Subclasses supply the destination fields, the type tag and version that serialization writes and
 * checks, and the intro text. Equality and hashing use only the name and the concrete class.
 */
package com.selsavio.mapwizard;

import com.selsavio.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

/**
 * This class represents a set of header names that a user has associated
 * with all the upload destinations.
 */
public abstract class RSMap {

    /**
     * Source kinds; the stored value may be this enum or its name string, and getSourceType
     * accepts either.
     */
    public static enum MapType {
        CSV,
        ODBC
    }

    private String name;

    private HashMap<LinkDestination, String> singleLinks = new HashMap<LinkDestination, String>();
    private HashMap<LinkDestination, ArrayList<String>> repeatLinks =
        new HashMap<LinkDestination, ArrayList<String>>();
    private HashMap<AuxiliaryKey, Object> auxiliaryData = new HashMap<AuxiliaryKey, Object>();

    /**
     * Null until setHeaders or deserialize runs; after that, an array de-duplicated without regard
     * to case.
     */
    private String[] headerList = null;

    public abstract LinkDestination[] getFields();

    public RSMap(final String name) {
        this.name = name;
    }

    protected RSMap() {
    }

    /**
     * Reads the whole stream into a string in 4096-byte chunks and then parses it; the stream is
     * left open for the caller.
     */
    public void loadFrom(final InputStream in) throws IOException, JSONException {
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.append(new String(b, 0, n));
        }
        deserialize(out.toString());
    }

    private static enum AuxiliaryKey {
        /**
         * SOURCE_TYPE defaults to CSV, so a model with no stored type reports isCSV as true; the
         * other keys default to null.
         */
        SOURCE_TYPE(MapType.CSV),
        SOURCE_HOST(null),
        SOURCE_LOGIN(null),
        SOURCE_PASSWORD(null),
        SOURCE_TABLE(null);

        final Object def;

        AuxiliaryKey(final Object def) {
            this.def = def;
        }
    }

    public void define(final LinkDestination dest, final String headerName) {
        // Only non-repeatable destinations may hold a single link; repeatable ones go through
        // addRepeatLink.
        if (dest.isRepeatable()) {
            throw new IllegalArgumentException("This link must be defined as a repeatable link.");
        }
        singleLinks.put(dest, headerName);
    }

    public String getLink(final LinkDestination dest) {
        if (dest.isRepeatable()) {
            throw new IllegalArgumentException("The specified link is repeatable.");
        }
        return singleLinks.get(dest);
    }

    public void clearRepeatLink(final LinkDestination dest) {
        if (!dest.isRepeatable()) {
            throw new IllegalArgumentException("This link cannot be repeated.");
        }
        repeatLinks.remove(dest);
    }

    public void addRepeatLink(final LinkDestination dest, final String headerName) {
        if (!dest.isRepeatable()) {
            throw new IllegalArgumentException("This link cannot be repeated.");
        }
        // Appends to the existing list, creating it on first use, so links keep the order in which
        // they were added.
        ArrayList<String> link = repeatLinks.get(dest);
        if (link == null) {
            link = new ArrayList<String>();
        }
        link.add(headerName);
        repeatLinks.put(dest, link);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getRepeatLinks(final LinkDestination dest) {
        if (!dest.isRepeatable()) {
            throw new IllegalArgumentException("This link cannot be repeated.");
        }
        ArrayList<String> link = repeatLinks.get(dest);
        if (link == null) {
            link = new ArrayList<String>();
        }
        // Returns a copy, so callers can change the list without altering the stored links.
        return (ArrayList<String>)link.clone();
    }

    public String getRepeatLink(final LinkDestination dest, final int index) {
        ArrayList<String> linkList = getRepeatLinks(dest);
        // An index past the end returns null instead of throwing; e.g. index 2 of a two-link list
        // gives null.
        if (index >= linkList.size()) {
            return null;
        }
        return linkList.get(index);
    }

    public int getMaxRepeats(final LinkDestination[] destinations) {
        // Takes the largest list size over the given repeatable destinations; e.g. sizes 2 and 3
        // give 3, and an empty array gives 0.
        int max = 0;
        for (LinkDestination dest : destinations) {
            max = Math.max(getRepeatLinks(dest).size(), max);
        }
        return max;
    }

    public Map<LinkDestination, String> getOrderDataMap() {
        // Returns the internal map itself, so changes made through it change this model.
        return singleLinks;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    private Object getAuxiliary(final AuxiliaryKey key) {
        Object val = auxiliaryData.get(key);
        // A stored null also falls back to the key's default, which matters after
        // deserializeAuxilaryData puts null for keys absent from the file.
        if (val == null) {
            val = key.def;
        }
        return val;
    }

    public void setSourceType(final MapType type) {
        // Stores the name string, the same form that is read back from JSON, whereas setCSV stores
        // the enum value.
        auxiliaryData.put(AuxiliaryKey.SOURCE_TYPE, type.toString());
    }

    public MapType getSourceType() {
        String typeString = getAuxiliary(AuxiliaryKey.SOURCE_TYPE).toString();
        // Matches by name ignoring case, so a stored odbc returns ODBC; an unknown string returns
        // null, which isCSV treats as not CSV.
        for (MapType candidate : MapType.values()) {
            if (candidate.toString().equalsIgnoreCase(typeString)) {
                return candidate;
            }
        }
        return null;
    }

    public String[] getHeaders() {
        return headerList;
    }

    public void setHeaders(final String[] headerList) {
        // Find the unique entries in the headers list.
        ArrayList<String> uniqueHeaders = new ArrayList<String>();
        // Keeps the first spelling and the order of each header, comparing without regard to case;
        // e.g. Name, NAME and Zip become Name and Zip.
        for (String header : headerList) {
            boolean add = true;
            for (String gotHeader : uniqueHeaders) {
                if (gotHeader.equalsIgnoreCase(header)) {
                    add = false;
                    break;
                }
            }
            if (add) {
                uniqueHeaders.add(header);
            }
        }
        this.headerList = uniqueHeaders.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // The hash depends only on name, consistent with equals below.
        result = PRIME * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Instances of different subclasses are never equal, even when they share a name.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RSMap other = (RSMap)obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public String debugString() {
        return "[MappingModel " + Debug.dump(this) + "]";
    }

    protected abstract String getSerializationHeader();
    protected abstract long getVersion();

    public String getSerialized() throws JSONException {
        StringWriter r = new StringWriter();
        JSONWriter writer = new JSONWriter(r);
        // Newlines are written straight to the StringWriter between JSON tokens, so they only lay
        // out the text and do not change the parsed result.
        writer.object();

        // deserialize checks the type tag and version, so a subclass that changes either makes
        // previously saved files fail to load.
        writer.key("type");
        writer.value(getSerializationHeader());
        r.append('\n');

        writer.key("version");
        writer.value(getVersion());
        r.append('\n');

        writer.key("name");
        writer.value(getName());
        r.append('\n');

        writer.key("headers");
        writer.value(new JSONArray(Arrays.asList(getHeaders())));
        r.write("\n\n");

        writer.key("simple_links");
        writeMap(r, writer, singleLinks);

        writer.key("repeat_links");
        writeMap(r, writer, repeatLinks);

        writer.key("auxiliary");
        // Goes through getAuxilaryData so that a subclass can supply a different auxiliary map.
        writeMap(r, writer, getAuxilaryData());
        r.append('\n');

        writer.endObject();

        return r.toString();
    }

    protected Map getAuxilaryData() {
        return auxiliaryData;
    }

    @SuppressWarnings("unchecked")
    private void writeMap(final StringWriter r, final JSONWriter writer, final Map map) throws JSONException {
        writer.object();
        r.write("\n  ");
        // Keys are sorted by name, so the same model always serializes its entries in the same
        // order.
        ArrayList<Object> keys = new ArrayList<Object>(map.keySet());
        Collections.sort(keys, new Comparator<Object>() {
            @Override
            public int compare(final Object o1, final Object o2) {
                String keyString1;
                // Link and auxiliary keys are written by name() and other keys by toString, and
                // the sort compares those same strings.
                if (o1 instanceof LinkDestination) {
                    keyString1 = ((LinkDestination)o1).name();
                } else if (o1 instanceof AuxiliaryKey) {
                    keyString1 = ((AuxiliaryKey)o1).name();
                } else {
                    keyString1 = o1.toString();
                }
                String keyString2;
                if (o2 instanceof LinkDestination) {
                    keyString2 = ((LinkDestination)o2).name();
                } else if (o2 instanceof AuxiliaryKey) {
                    keyString2 = ((AuxiliaryKey)o2).name();
                } else {
                    keyString2 = o2.toString();
                }
                return keyString1.compareTo(keyString2);
            }
        });
        for (Object key : keys) {
            String keyString;
            if (key instanceof LinkDestination) {
                keyString = ((LinkDestination)key).name();
            } else if (key instanceof AuxiliaryKey) {
                keyString = ((AuxiliaryKey)key).name();
            } else {
                keyString = key.toString();
            }
            writer.key(keyString);
            Object value = map.get(key);
            // Repeat link lists become JSON arrays; single links and auxiliary values are written
            // as plain values.
            if (value instanceof ArrayList<?>) {
                writer.value(new JSONArray((ArrayList<String>)value));
            } else {
                writer.value(value);
            }
            r.write("\n  ");
        }
        r.append('\n');
        writer.endObject();
    }

    protected void deserialize(final String source) throws JSONException,
        IOException {
        JSONObject root = new JSONObject(source);
        Logger.getLogger("trace").debug(Debug.dump(root));

        // The type tag is compared ignoring case, but the version must match exactly; either
        // mismatch throws IOException before any field of this model is changed.
        if (!root.getString("type").equalsIgnoreCase(getSerializationHeader())) {
            throw new IOException("Not a ReadyShipper map.");
        }
        if (root.getLong("version") != getVersion()) {
            throw new IOException("Unknown file version.");
        }

        setName(root.getString("name"));
        setHeaders(deserializeStringArray(root, "headers"));

        JSONObject json_simple_links = root.getJSONObject("simple_links");
        Logger.getLogger("trace").debug(Debug.dump(json_simple_links));
        JSONObject json_repeat_links = root.getJSONObject("repeat_links");

        // Only destinations from getFields are read, so entries in the file under other names are
        // ignored.
        for (LinkDestination link : getFields()) {
            if (link.isRepeatable()) {
                // A missing repeat entry yields an empty list rather than no entry.
                String[] r = deserializeStringArray(json_repeat_links, link.name());
                repeatLinks.put(link, new ArrayList<String>(Arrays.asList(r)));
            } else {
                Object v = json_simple_links.opt(link.name());
                // A missing or non-string simple link is stored as null, so getLink returns null
                // for it.
                if (v instanceof String) {
                    singleLinks.put(link, (String)json_simple_links.opt(link.name()));
                } else {
                    singleLinks.put(link, null);
                }
            }
        }

        JSONObject json_auxiliary = root.getJSONObject("auxiliary");
        deserializeAuxilaryData(json_auxiliary);
    }

    protected void deserializeAuxilaryData(final JSONObject json_auxiliary) {
        // Every key is overwritten, with null for keys absent from the file, so getAuxiliary then
        // returns that key's default.
        for (AuxiliaryKey key : AuxiliaryKey.values()) {
            auxiliaryData.put(key, json_auxiliary.opt(key.name()));
        }
    }

    private String[] deserializeStringArray(final JSONObject root, final String key) throws JSONException {
        // A missing or non-array value gives an empty array, and non-string elements become null
        // so that positions are kept.
        JSONArray ar = root.optJSONArray(key);
        if (ar == null) {
            return new String[0];
        }
        String[] r = new String[ar.length()];
        for (int i = 0;i < ar.length();i++) {
            Object v = ar.opt(i);
            if (v instanceof String) {
                r[i] = (String)v;
            } else {
                r[i] = null;
            }
        }
        return r;
    }

    public void setSourceHost(final String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_HOST, text);
    }

    public void setSourceLogin(final String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_LOGIN, text);
    }

    public void setSourcePassword(final String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_PASSWORD, text);
    }

    public void setSourceTable(final String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_TABLE, text);
    }

    public String getSourceHost() {
        return (String)getAuxiliary(AuxiliaryKey.SOURCE_HOST);
    }

    public String getSourceLogin() {
        return (String)getAuxiliary(AuxiliaryKey.SOURCE_LOGIN);
    }

    public String getSourcePassword() {
        return (String)getAuxiliary(AuxiliaryKey.SOURCE_PASSWORD);
    }

    public String getSourceTable() {
        return (String)getAuxiliary(AuxiliaryKey.SOURCE_TABLE);
    }

    public void setCSV(final boolean isCSV) {
        // Stores the enum value, which getSourceType reads back through its name.
        auxiliaryData.put(AuxiliaryKey.SOURCE_TYPE, isCSV ? MapType.CSV : MapType.ODBC);
    }

    public boolean isCSV() {
        return (getSourceType() == MapType.CSV);
    }

    /**
     * Text displayed at the top of the Header Mapping page.
     * @return the intro text string.
     */
    public abstract String getIntroText();
}
