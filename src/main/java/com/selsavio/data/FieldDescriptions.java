/*
 * Wraps an array of FieldDescription for lookup by display or property name, listing display
 * names, keeping only the fields that fail validation on a target, and rendering inspector links
 * as one comma-separated HTML string. The array is stored as given, and toArray returns that same
 * array.
 */
package com.selsavio.data;

import com.selsavio.util.SUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class FieldDescriptions {

  private FieldDescription[] fds;

  public FieldDescriptions(FieldDescription[] fds) {
    this.fds = fds;
  }

  /**
   * The first match wins, and null means none matched. A null name throws NullPointerException
   * because name.equals is called.
   */
  public FieldDescription findByDisplayName(String name) {
    FieldDescription result = null;
    for (FieldDescription each : fds) {
      if (name.equals(each.getDisplayName())) {
        result = each;
        break;
      }
    }
    return result;
  }

  /**
   * The first match wins; descriptions with no property name never match a non-null argument.
   */
  public FieldDescription findByPropertyName(String propertyName) {
    FieldDescription result = null;
    for (FieldDescription each : fds) {
      if (propertyName.equals(each.getPropertyName())) {
        result = each;
        break;
      }
    }
    return result;
  }

  public String[] toDisplayNameStrings() {
    ArrayList<String> names = new ArrayList<String>();
    for (FieldDescription each : fds) {
      names.add(each.getDisplayName());
    }
    return names.toArray(new String[0]);
  }

  /**
   * Keeps, in order, the descriptions whose isValid(target) is false, wrapped in a new
   * FieldDescriptions.
   */
  public FieldDescriptions selectInvalid(final Object target) {
    Collection<FieldDescription> newFds = CollectionUtils.select(Arrays.asList(fds), new Predicate() {
      public boolean evaluate(Object o) {
        return !((FieldDescription) o).isValid(target);
      }
    });
    return new FieldDescriptions(newFds.toArray(new FieldDescription[0]));
  }

  public FieldDescription[] toArray() {
    return this.fds;
  }

  /**
   * The base object decides each link's path prefix and the target decides its nature.
   */
  public String inspectorHtmlLinksCommaSeparated(Object base, Object target) {
    ArrayList<String> links = new ArrayList<String>();
    for (FieldDescription each : fds) {
      links.add(each.inspectorLink(base, target).getHtml());
    }
    return SUtility.join(links, ", ");
  }

}
