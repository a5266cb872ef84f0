/*
 * Exposes one named plugin setting as a string property: reads and writes go through the target,
 * which must be a Plugin, and typed access wraps this accessor with a pair of transformers.
 */
package com.selsavio.plugins;

import com.selsavio.util.DefaultTransformers;
import com.selsavio.util.PropertyAccessor;
import com.selsavio.util.PropertyAccessorTransformer;

import org.apache.commons.collections.Transformer;

@SuppressWarnings("rawtypes")
public class SettingPropertyAccessor implements PropertyAccessor<String> {
	
	private String setting;

	public SettingPropertyAccessor(String setting) {
		this.setting = setting;
	}

	public void setValue(Object target, String value) {
		getPlugin(target).setSetting(setting, value);
	}

	private Plugin getPlugin(Object target) {
		return (Plugin)target;
	}

	public String getValue(Object target) {
		return getPlugin(target).getSetting(setting);
	}

	@SuppressWarnings("unchecked")
	public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz, Transformer from, Transformer to) {
		return new PropertyAccessorTransformer<T>(this, from, to);
	}
	
	/**
	 * Uses the default string transformers for the requested class, so callers get typed values
	 * without supplying converters.
	 */
	public <T> PropertyAccessor<T> withConversionTo(Class<T> clazz) {
		return withConversionTo(
			clazz, 
			DefaultTransformers.getFromStringTransformer(clazz), 
			DefaultTransformers.getToStringTransformer(clazz));
	}
}
