/*
 * Describes one target field that a source column can be linked to. Its internal name alone
 * decides equality and hashing, and its readable label is its text. The data type defaults to
 * String and the count of allowed repeats defaults to one.
 */
package com.selsavio.mapwizard;

public class LinkDestination {

    private String name;

    private String readableName;

    private Class dataType;

    /**
     * Number of links this destination may take; only values above one make it repeatable, and
     * LinkPageController creates one row for each allowed repeat.
     */
    private int repeatable;

    public LinkDestination(String name, String readableName) {
        this(name, readableName, String.class);
    }

    public LinkDestination(String name, String readableName, int repeatable) {
        this(name, readableName, String.class, repeatable);
    }

    public LinkDestination(String name, String readableName, Class dataType) {
        this(name, readableName, dataType, 1);
    }

    public LinkDestination(String name, String readableName, Class dataType, int repeatable) {
        this.name = name;
        this.readableName = readableName;
        this.dataType = dataType;
        this.repeatable = repeatable;
    }
    
    @Override
    public String toString() {
        return readableName;
    }

    public Class getDataType() {
        return dataType;
    }

    public boolean isRepeatable() {
        return repeatable > 1;
    }
    
    public int getRepeatsAllowed() {
        return repeatable;
    }

    public boolean equals(Object another) {
        if (another instanceof LinkDestination) {
            return equals((LinkDestination) another);
        }
        return false;
    }

    public boolean equals(LinkDestination another) {
        return name.equals(another.name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Linear search by internal name; a name not in the array throws a RuntimeException instead of
     * returning null.
     */
    static public LinkDestination findByName(String name, LinkDestination linkDestinations[]) {
        for (LinkDestination each : linkDestinations) {
            if (each.name().equals(name)) return each;
        }
        throw new RuntimeException("Specified LinkDestination with name = " + name + " is not found");
    }

    public String name() {
        return name;
    }

}
