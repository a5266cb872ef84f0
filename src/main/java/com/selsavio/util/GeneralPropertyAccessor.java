/*
 * Reads and writes bean-style properties by dotted key path using reflection. Each segment except
 * the last is resolved through getters; the last is then read with a getter or written with a
 * setter. An optional transformer first maps the object passed in to the object that actually
 * holds the path. Reflection failures surface as AssertionError.
 */
package com.selsavio.util;

import com.selsavio.data.criteria.BoolCriterion;

import java.lang.reflect.Method;

import org.apache.commons.collections.Transformer;

public class GeneralPropertyAccessor implements PropertyAccessor {
    private final String keyPath;
    private final Class<?> propertyType;
    private final Transformer targetObjectTransformer;

    public GeneralPropertyAccessor(String propertyName, Class<?> propertyType) {
        this(propertyName, propertyType, null);
    }

    /**
     * targetObjectTransformer may be null, in which case the object passed in is used as it is.
     */
    public GeneralPropertyAccessor(String keyPath, Class<?> propertyType, Transformer targetObjectTransformer) {
        this.keyPath = keyPath;
        this.propertyType = propertyType;
        this.targetObjectTransformer = targetObjectTransformer;
    }

    public Object getValue(Object target) {
        target = getTargetObject(target);
        return getValueForKeyPath(target, keyPath);
    }

    public static Object getValueForKeyPath(Object target, String keyPath) {
        if (target == null)
            throw new AssertionError("Target object should not be null for key path " + keyPath);

        // A split limit of 2 keeps everything after the first dot together, so for
        // "order.customer.name" getOrder is called and "customer.name" is applied to its result.
        final String[] parts = keyPath.split("\\.", 2);

        // recursive calls to handle multilevel object paths
        if (parts.length > 1) return getValueForKeyPath(getValueForKeyPath(target, parts[0]), parts[1]);

        final String propertyCamelCased = getCamelCasedProperty(keyPath);
        // Lookup tries getX, then isX, then a method named exactly as the key. getMethod finds
        // only public methods with no parameters, inherited ones included.
        Method getter = getMethod(target, "get" + propertyCamelCased);
        if (getter == null) getter = getMethod(target, "is" + propertyCamelCased);
        if (getter == null) getter = getMethod(target, keyPath);
        if (getter == null) throw new AssertionError(keyPath + " is not found in object " + target);

        try {
            return getter.invoke(target);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError(e);
        }
    }

    protected static String getCamelCasedProperty(String keyPath) {
        // Only the first character is upper-cased, so "weight" gives "Weight"; the key path must
        // be non-empty.
        return keyPath.substring(0, 1).toUpperCase() + keyPath.substring(1, keyPath.length());
    }

    private static Method getMethod(Object target, String string) {
        try {
            return target.getClass().getMethod(string);
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new AssertionError(e);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void setValue(Object target, Object value) {
        target = getTargetObject(target);
        if (target == null)
            throw new AssertionError("Target object should not be null for " + propertyString());

        // Without a declared propertyType, the runtime class of value selects the setter, so value
        // must then be non-null.
        setValueForKeyPath(target, keyPath, value, propertyType != null ? propertyType : value.getClass());
    }

    public static void setValueForKeyPath(Object target, String keyPath, Object value) {
        setValueForKeyPath(target, keyPath, value, value.getClass());
    }

    /**
     * getMethod matches the parameter type exactly, so a setter taking a primitive or a supertype
     * is found only when setterArgumentClass names that exact type. Intermediate segments are
     * read, not created, so each one must be non-null.
     */
    public static void setValueForKeyPath(Object target, String keyPath, Object value, Class<?> setterArgumentClass) {
        String[] parts = keyPath.split("\\.", 2);
        if (parts.length > 1) {
            setValueForKeyPath(getValueForKeyPath(target, parts[0]), parts[1], value, setterArgumentClass);
            return;
        }

        try {
            final Method setter = target.getClass().getMethod("set" + getCamelCasedProperty(keyPath), setterArgumentClass);
            setter.invoke(target, value);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError(e);
        }
    }

    private Object getTargetObject(Object target) {
        if (targetObjectTransformer != null) return targetObjectTransformer.transform(target);

        return target;
    }

    @Override
    public BoolCriterion asBoolCriterion() {
        return new BoolCriterion(this);
    }

    @Override
    public String propertyString() {
        return "property " + keyPath + ": " + propertyType.getName();
    }
}
