/*
 * Exposes one named custom string property of any CustomAccessor as a PropertyAccessor, optionally
 * wrapped with converters to other types; the field name fixed at construction is passed on every
 * get and set.
 */
package com.selsavio.orders;

import com.selsavio.util.DefaultTransformers;
import com.selsavio.util.PropertyAccessor;
import com.selsavio.util.PropertyAccessorTransformer;

import org.apache.commons.collections.Transformer;

public class CustomPropertyAccessor implements PropertyAccessor<String> {
    private String fieldName;

    public CustomPropertyAccessor(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setValue(Object target, String value) {
        // Any target not implementing CustomAccessor fails here with a ClassCastException.
        CustomAccessor o = (CustomAccessor) target;
        o.setCustom(fieldName, value == null ? null : value.toString());
    }

    public String getValue(Object target) {
        CustomAccessor o = (CustomAccessor) target;
        return o.getCustom(fieldName);
    }

    public <T> PropertyAccessor<T> withConversionTo(Class<T> t, Transformer fromStringtoValue, Transformer fromValueToString) {
        return new PropertyAccessorTransformer<>(this, fromStringtoValue, fromValueToString);
    }

    /**
     * Picks the default string converters for the class and delegates to the three-argument form.
     */
    public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz) {
        return withConversionTo(clazz, DefaultTransformers.getFromStringTransformer(clazz), DefaultTransformers.getToStringTransformer(clazz));
    }
}
