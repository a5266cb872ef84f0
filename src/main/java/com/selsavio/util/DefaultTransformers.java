/*
 * Registers the standard text conversions for the DB value types, keyed by source and target
 * class. Lookups pair String with a type in either direction. The array alternates ClassPair keys
 * and Transformer values.
 */
package com.selsavio.util;

import java.util.Map;

import org.apache.commons.collections.Transformer;

public class DefaultTransformers {
	public static Map<ClassPair, Transformer> map = SUtility.map(new Object[] {
		new ClassPair(String.class, DBString.class),    DBString.fromString,
		new ClassPair(DBString.class, String.class),    new DBString.ToString(null),
		new ClassPair(String.class, DBBoolean.class),    DBBoolean.fromString,
		new ClassPair(DBBoolean.class, String.class),    new DBBoolean.ToString(null),
		new ClassPair(String.class, DBInt.class),       DBInt.fromString,
		new ClassPair(DBInt.class, String.class),       new DBInt.ToString(null),
		new ClassPair(String.class, DBDate.class),      DBDate.fromSecondsString,
		new ClassPair(DBDate.class, String.class),      DBDate.toSecondsString,
		new ClassPair(String.class, DBTimeOfDay.class), DBTimeOfDay.fromHHMMString,
		new ClassPair(DBTimeOfDay.class, String.class), new DBTimeOfDay.ToHHMMString(null)
		}, ClassPair.class, Transformer.class);
	
	/**
	 * Equality and hashing use both classes, so a freshly built pair finds the registered entry;
	 * neither class may be null.
	 */
	public static class ClassPair {
		private Class from;
		private Class to;
		
		public ClassPair(Class from, Class to) {
			this.from = from;
			this.to   = to;
		}
		
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			
			ClassPair classPair = (ClassPair) o;
			
			if (!from.equals(classPair.from)) return false;
			if (!to.equals(classPair.to)) return false;
			
			return true;
		}
		
		public int hashCode() {
			int result = from.hashCode();
			result = 31 * result + to.hashCode();
			return result;
		}
		
		
	}
	
	/**
	 * Returns null when no converter is registered for the type, as for DBWeight, which the map
	 * does not contain.
	 */
	public static Transformer getFromStringTransformer(Class t) {
		return map.get(new ClassPair(String.class, t));
	}

	public static Transformer getToStringTransformer(Class t) {
		return map.get(new ClassPair(t, String.class));
	}
}
