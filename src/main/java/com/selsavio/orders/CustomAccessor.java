/*
 * Lets callers read and write named string properties on an object.
 */
package com.selsavio.orders;

public interface CustomAccessor {
    void setCustom(String name, String value);

    String getCustom(String name);
}
