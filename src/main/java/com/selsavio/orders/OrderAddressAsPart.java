/*
 * Presents an order's address as an OrderAddress whose data lives in the order's custom fields
 * instead of in the object. Each getter and setter is redirected to a custom field named by the
 * prefix given at construction plus a fixed upper-case key, so several addresses can share one
 * order under different prefixes. Inherited logic that goes through the getters, such as toString,
 * isSet, getCountry and setName, therefore reads and writes the order directly.
 */
package com.selsavio.orders;

import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;

public class OrderAddressAsPart extends OrderAddress {

    private Order order;
    private String customFieldsPrefix;

    public OrderAddressAsPart(Order order, String customFieldsPrefix) {
        // Skips the base initialization because every accessor below is overridden and the base
        // fields are never used for storage.
        super(true);
        this.order = order;
        this.customFieldsPrefix = customFieldsPrefix;
    }

    /**
     * Each call builds a new DBString from the stored value, so changing the returned object does
     * not update the order; callers must go through the setter.
     */
    private DBString getCustomDBString(String fieldName) {
        return new DBString(order.getCustom(customFieldsPrefix + fieldName));
    }

    private void setCustomDBString(String fieldName, DBString value) {
        // An unset value is stored as null in the custom field.
        order.setCustom(customFieldsPrefix + fieldName, value.toString(null));
    }

    private DBBoolean getCustomDBBoolean(String fieldName) {
        return new DBBoolean(order.getCustom(customFieldsPrefix + fieldName));
    }

    private void setCustomDBBoolean(String fieldName, DBBoolean value) {
        // The boolean is stored as its toString() text and read back by passing that text to the
        // DBBoolean constructor.
        order.setCustom(customFieldsPrefix + fieldName, value.toString());
    }

    public DBString getAddress1() {
        return getCustomDBString("ADDRESS1");
    }

    public DBString getAddressApt() {
        return getCustomDBString("ADDRESSAPT");
    }

    public DBString getCity() {
        return getCustomDBString("CITY");
    }

    public DBString getCompany() {
        return getCustomDBString("COMPANY");
    }

    public DBString getCountryString() {
        return getCustomDBString("COUNTRY");
    }

    public DBString getEmail() {
        return getCustomDBString("EMAIL");
    }

    public DBString getNameFirst() {
        return getCustomDBString("NAMEFIRST");
    }

    public DBString getNameLast() {
        return getCustomDBString("NAMELAST");
    }

    public DBString getPhone() {
        return getCustomDBString("PHONE");
    }

    public DBBoolean getResidential() {
        // The key is spelled "RESIDENTAL", and the setter uses the same spelling, so values stored
        // under it still round-trip.
        return getCustomDBBoolean("RESIDENTAL");
    }

    public DBString getState() {
        return getCustomDBString("STATE");
    }

    public DBString getType() {
        return getCustomDBString("TYPE");
    }

    public DBString getZip() {
        return getCustomDBString("ZIP");
    }

    public void setAddress1(DBString address1) {
        setCustomDBString("ADDRESS1", address1);
    }

    public void setAddressApt(DBString address2) {
        setCustomDBString("ADDRESSAPT", address2);
    }

    public void setCity(DBString city) {
        setCustomDBString("CITY", city);
    }

    public void setCompany(DBString company) {
        setCustomDBString("COMPANY", company);
    }

    public void setCountryString(DBString country) {
        setCustomDBString("COUNTRY", country);
    }

    public void setEmail(DBString email) {
        setCustomDBString("EMAIL", email);
    }

    public void setNameFirst(DBString nameFirst) {
        setCustomDBString("NAMEFIRST", nameFirst);
    }

    public void setNameLast(DBString nameLast) {
        setCustomDBString("NAMELAST", nameLast);
    }

    public void setPhone(DBString phone) {
        setCustomDBString("PHONE", phone);
    }

    public void setResidential(DBBoolean residential) {
        setCustomDBBoolean("RESIDENTAL", residential);
    }

    public void setState(DBString state) {
        setCustomDBString("STATE", state);
    }

    /**
     * Unlike the base setType, this neither rejects null nor skips equal values; it writes
     * straight to the order.
     */
    public void setType(DBString newType) {
        setCustomDBString("TYPE", newType);
    }

    public void setZip(DBString zip) {
        setCustomDBString("ZIP", zip);
    }
}
