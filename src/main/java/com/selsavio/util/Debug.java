/*
 * Builds readable text dumps of arbitrary objects, JDBC rows and DOM trees for debugging. dump
 * walks arrays, collections, maps and print attribute sets element by element. For other objects
 * it reads every declared field up the superclass chain by reflection, with one less depth for
 * each field level. The XML helpers call each other recursively, passing a growing indent. Every
 * method returns its text except main, which prints a sample.
 */
package com.selsavio.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Debug {
	/**
	 * At depth 1, dump lists both b and map. The map is still expanded even though its entries sit
	 * at depth 0.
	 */
	public static void main(String[] args) {
		Object o = new Object() {
			private final String b     = "private";
			
			HashMap<String, String[]> map = new HashMap<String, String[]>();
			{
				map.put("A", new String[] {"1"});
				map.put("C", new String[] {"2", "3"});
			}
		};
		
		System.out.println(dump(o));
	}
	/**
	 * Dumps only the current row as "name: value " pairs. JDBC columns are numbered from 1, hence
	 * i + 1. A column whose name cannot be read is shown with an empty name.
	 */
	public static String dumpResultSet(ResultSet rs) {
	    String r = "";
	    try {
	        final ResultSetMetaData rsmd = rs.getMetaData();
	        final int numberOfColumns = rsmd.getColumnCount();
	        for (int i=0; i < numberOfColumns; i++) {
	        	String colN = "";
	            try { colN = rsmd.getColumnName(i+1); } catch (Exception e) {}
	        	
	            r += colN + ": " + rs.getObject(i + 1).toString() + " ";
	        }
	    } catch (SQLException e) {
	    	// An SQLException ends the row early, and the text gathered so far is still returned.
	    	e.printStackTrace();
	    }
	
	    return r;
	}

	public static String dumpXMLNode(Node no, String indent) {
		String r = "Node (" + no.getNodeName() + "): ";
		
		// Text nodes appear only when non-blank, so whitespace between elements is dropped; other
		// nodes show their name.
		if (no.getNodeType() != Node.TEXT_NODE) 
			r += "\n" + indent + no.getNodeName();
		else 
			if (!(no.getNodeValue().trim().equals("")))
				r += "\n" + indent + "Text: " + no.getNodeValue();
		
		// Only element nodes are descended into, with two more spaces of indent for each level.
		if (no.getNodeType() == Node.ELEMENT_NODE) 
			r += "\n" + indent + dumpXMLNodeList(no.getChildNodes(), indent + "  ");
		
		return r;
	}
	
	public static String dumpXMLNodeList(NodeList n, String indent) {
		String r = "NodeList (Length: " + n.getLength() + ") ";
		for (int i = 0; i < n.getLength(); i++) {
			Node no = n.item(i);
			r += "\n" + indent + dumpXMLNode(no, indent);
		}
		return r;
   	}

	public static String dump(Object o) {
		return dump(o, 1, false);
	}

	public static String dump(Object o, int depth) {
		return dump(o, depth, false);
	}

    /**
     * depth limits only the reflective field walk. Arrays, collections and maps pass the same
     * depth to their elements, so nested containers are always expanded.
     */
    public static String dump(Object o, int depth, boolean printStaticFinal) {
        if (o == null) return "null";

        StringBuffer buffer = new StringBuffer();

		// Every value except a String is prefixed with its quoted class name.
		if (!"java.lang.String".equals(o.getClass().getName())) buffer.append("'" + o.getClass().getName() + "' ");

		  Class  oClass = o.getClass();
        if (oClass.isArray()) {
           buffer.append("[");
           for (int i = 0; i < Array.getLength(o); i++) {
              if (i > 0) buffer.append(", ");
              Object      value    = Array.get(o, i);
              buffer.append(dump(value, depth));
           }
           buffer.append("]");
        } else if (o instanceof Collection) {
           buffer.append("[");
		   boolean first = true;
           for (Object value: ((Collection) o)) {
				if (!first) buffer.append(", ");
				first = false;
				buffer.append(dump(value, depth));
           }
           buffer.append("]");
        } else if (o instanceof Map) {
            Map thisMap = (Map) o;
            buffer.append("{");
			boolean first = true;
            // If the map changes during iteration, listing stops silently and the closing brace is
            // still appended.
            try {
				for (Object key: thisMap.keySet()) {
					if (!first) buffer.append(", ");
					first = false;
					Object value = thisMap.get(key);
					buffer.append(key + ": ");
					buffer.append(dump(value, depth));
				}
			} catch (ConcurrentModificationException e) {
				
			}
            buffer.append("}");
        } else if (o instanceof AttributeSet) {
            AttributeSet thisMap = (AttributeSet) o;
            buffer.append("AttributeSet {");
			boolean first = true;
            for (Attribute attr: thisMap.toArray()) {
				if (!first) buffer.append(", ");
				first = false;
				Object value = (Attribute) attr;
				buffer.append(attr.getName() + ": ");
				buffer.append(dump(value, depth));
            }
            buffer.append("}");
      } else if (depth > 0 && !(o instanceof String) && !(o instanceof Boolean) && !(o instanceof Integer) && !(o instanceof Double)) {
        	buffer.append("{");
            while (oClass!=null) {
                Field[] fields = oClass.getDeclaredFields();
                boolean first = true;
                for (int i = 0; i < fields.length; i++) {
                	
                   // A field is skipped when it is both static and final, unless printStaticFinal
                   // is set; synthetic fields are always skipped.
                   if (!fields[i].isSynthetic() && (printStaticFinal || (((fields[i].getModifiers() & Modifier.STATIC) <= 0 || (fields[i].getModifiers() & Modifier.FINAL) <= 0)))) {
						// JDK internals refuse reflective access on Java 9+; such fields are skipped.
						try { ((AccessibleObject) fields[i]).setAccessible(true); } catch (RuntimeException e) { continue; }
						if (!first) buffer.append(", ");
						first = false;

						buffer.append(fields[i].getName());
						buffer.append("=");
						try {
							Object value = fields[i].get(o);
							// Field values recurse with one less depth.
							buffer.append(dump(value, depth - 1));
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
                   }
                }
                
                // Continues with the superclass's fields until getSuperclass returns null.
                oClass = oClass.getSuperclass();
            }
            buffer.append("}");
        } else {
            buffer.append("\"" + o.toString() + "\"");
        }

        return buffer.toString();
    }
}
