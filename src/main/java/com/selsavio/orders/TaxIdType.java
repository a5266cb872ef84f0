/*
 * Each tax ID type registers itself in a shared option list as it is built.
 */
package com.selsavio.orders;

import com.selsavio.util.Option;
import com.selsavio.util.OptionList;

public class TaxIdType extends Option {
    /**
     * This must stay declared above EIN and SSN, because static fields initialise in order and
     * their constructors add to this list.
     */
    public static OptionList values = new OptionList();
    
    public static TaxIdType EIN = new TaxIdType("Employee ID Number", "EIN");
    public static TaxIdType SSN = new TaxIdType("Social Security Number", "SSN");
    
    public TaxIdType(String description, String code) {
        super(description, code);
        values.add(this);
    }
}
