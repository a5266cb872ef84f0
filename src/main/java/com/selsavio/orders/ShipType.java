package com.selsavio.orders;

import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

/**
 * The type of shipment (air, ground)
 */
public class ShipType {
    private DBString name;
    private DBString displayName;
    /**
     * Must not be null, since equals(String) loops over it. Aliases match case-insensitively
     * against the trimmed input, and the aliases themselves are not trimmed.
     */
    private String[] aliases;
    private boolean isKnown = true;

    public ShipType(DBString name, DBString displayName, String[] aliases, boolean isKnown) {
        this.name = name;
        if (displayName.isSet()) {
            // Remove registered and service mark symbols
            this.displayName =
                    new DBString(displayName.toString().replaceAll("\u00AE|\u2120", ""));
        } else {
            this.displayName = displayName;
        }
        this.isKnown = isKnown;
        this.aliases = aliases;
    }

    public ShipType(DBString name, DBString displayName, boolean isKnown) {
        this(name, displayName, new String[] {}, isKnown);
    }

    public ShipType(String name, String displayName, boolean isKnown) {
        this(new DBString(name), new DBString(displayName), isKnown);
    }

    public ShipType(String name, String displayName, String[] aliases, boolean isKnown) {
        this(new DBString(name), new DBString(displayName), aliases, isKnown);
    }

    /**
     * The name also serves as the display name, and the type counts as known.
     */
    public ShipType(String name) {
        this(name, name, true);
    }

    public DBString getName() {
        return name;
    }

    public DBString getDisplayName() {
        return displayName;
    }

    @Deprecated
    public static ShipType[] stringsToShipTypes(String[] shipTypeNames) {
        ShipType[] types = new ShipType[shipTypeNames.length];
        for (int i = 0; i < shipTypeNames.length; i++) {
            types[i] = new ShipType(shipTypeNames[i]);
        }
        return types;
    }

    /**
     * If this type is the same as the given type. Compares to ShipType, String or DBString by converting it to a
     * string and comparing names; any other type uses the default comparison.
     */
    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        // These are compared by their string form, so another ShipType matches by its name. Only
        // this object's aliases are checked, so a.equals(b) and b.equals(a) can differ.
        if (another instanceof ShipType || another instanceof DBString || another instanceof String) {
            return equals(another.toString());
        } else {
            return super.equals(another);
        }
    }

    public boolean equals(ShipType shipType2) {
        return equals(shipType2.getName().toString());
    }

    public boolean equals(DBString name) {
        return equals(name.toString());
    }

    /**
     * Both sides are trimmed and case is ignored, so " ground " matches a type named "GROUND".
     */
    public boolean equals(String name) {
        if (name == null || this.name == null) {
            return false;
        }
        name = name.trim();
        if (getName().toString("").trim().equalsIgnoreCase(name)) {
            return true;
        }

        for (String alias : aliases) {
            if (name.equalsIgnoreCase(alias)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If this ship type is not supported by truship.
     * 
     * @return true if this ship type represents a new or otherwise non-supported type that truship does not understand
     */
    public boolean isUnknown() {
        return !isKnown();
    }

    public boolean isKnown() {
        return isKnown;
    }

    public boolean isFedExGround() {
        // Always false here.
        return false;
    }

    /**
     * Given a shiptype array, return a list of their display names.
     */
    public static String[] toDisplayStrings(ShipType[] shipTypes) {
        ArrayList<String> shipTypeNames = new ArrayList<String>();

        for (ShipType shipType : shipTypes) {
            shipTypeNames.add(shipType.getDisplayName().toString());
        }

        return shipTypeNames.toArray(new String[] {});
    }

    /**
     * Types built here are marked unknown, with the name also used as the display name.
     */
    public static ShipType unknownWithName(DBString name) {
        return new ShipType(name, name, false);
    }

    /**
     * Get a ship type by name from an array of ShipTypes
     * 
     * @param name
     * @param shipTypes
     * @return the shiptype by name or an unknown ship type with the name if none matches
     */
    public static ShipType getShipType(DBString name, ShipType[] shipTypes) {
        return (ShipType) SUtility.matchOrDefault(shipTypes, name.toString(""), ShipType.unknownWithName(name));
    }

    @Override
    public String toString() {
        return name.toString();
    }


    /**
     * If this ship type displays a tracking number
     */
    public boolean hasTracking() {
        // TODO store this in the db with the shiptype
        return false;
    }

}
