/*
 * Builds an HTML anchor that points into the order inspector at one field. setFromFieldDescription
 * copies the nature, the display name and the ancestors' display names from a FieldDescription.
 * inspectorLinkTail joins them into a slash path, which getPath passes with the base object to
 * CoreLinkHandler. getHtml wraps that path and the name in an anchor tag.
 */
package com.selsavio.data;

import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.ui.messageconsole.CoreLinkHandler;
import com.selsavio.util.SUtility;

import java.util.ArrayList;
import java.util.Collections;

public class InspectorLink {

  private String name;

  private Object baseObject;

  private Object targetObject;

  private String nature;

  private String subPath = "";


  public String getSubPath() {
    return subPath;
  }

  public InspectorLink setSubPath(String subPath) {
    this.subPath = subPath;
    return this;
  }

  public String getName() {
    return name;
  }

  public InspectorLink setName(String name) {
    this.name = name;
    return this;
  }

  public InspectorLink setBaseObject(Object baseObject) {
    this.baseObject = baseObject;
    return this;
  }

  public Object getBaseObject() {
    return baseObject;
  }

  public Object getTargetObject() {
    return targetObject;
  }

  public InspectorLink setTargetObject(Object targetObject) {
    this.targetObject = targetObject;
    return this;
  }

  public String getPath() {
    return CoreLinkHandler.getInspectLink(getBaseObject(), inspectorLinkTail());
  }

  /**
   * The nature is computed from the target, while the Shipping prefix later depends on the base
   * object.
   */
  public InspectorLink setFromFieldDescription(FieldDescription fd, Object baseObject, Object targetObject) {
    this.setNature(fd.getNature(targetObject));
    this.setBaseObject(baseObject);
    this.setTargetObject(targetObject);
    this.setName(fd.getDisplayName());
    this.setSubPath(sectionPath(fd));
    return this;
  }

  /**
   *  Examples:
   *  "nature:OrderBox.trueLength"
   *  "Shipping/nature:OrderBox.item_dim1"
   */
  public String inspectorLinkTail() {
    // A nature is preferred to the name. For example, a nature "OrderBox.weight" with no section
    // on an OrderBox base gives "nature:OrderBox.weight" because that nature suppresses the
    // prefix, while no nature, name "Notes" and section "Details" on some other base give
    // "Details/name:Notes".
    String sectionPath = getSubPath();
    String nature = getNature();
    String objectPropertyPath;
    if (nature != null) {
      objectPropertyPath = "nature:" + nature;
    } else {
      objectPropertyPath = "name:" + getName();
    }
    String objectFullPath = sectionPath.length() > 0 ?
                            (sectionPath + "/" + objectPropertyPath) :
                            objectPropertyPath;
    String path = (isInShippingSection() ? "Shipping/" : "") + objectFullPath;
    return path;
  }

  /**
   * The prefix applies only when the base is an Order or OrderBox. It is turned off for the nature
   * "OrderBox.weight" and for the three address names, whether they appear as the section path or
   * the link name.
   */
  private boolean isInShippingSection() {
    Object targetObject = getBaseObject();
    boolean inShippingSection = targetObject instanceof Order ||
                                targetObject instanceof OrderBox;
    if ("OrderBox.weight".equals(nature))
      inShippingSection = false;
    if ("Shipping Address".equals(getSubPath()) ||
        "From Address".equals(getSubPath()) ||
        "Billing Address".equals(getSubPath()) ||
        "Shipping Address".equals(getName()) ||
        "From Address".equals(getName()) ||
        "Billing Address".equals(getName()))
      inShippingSection = false;
    return inShippingSection;
  }

  /**
   * Collects ancestor display names from nearest to root, then reverses them so the root comes
   * first, e.g. grandparent "A" and parent "B" give "A/B".
   */
  private String sectionPath(FieldDescription fd) {
    ArrayList<String> parentSections = new ArrayList<String>();
    FieldDescription parent;
    parent = fd.getParent();
    while (parent != null) {
      parentSections.add(parent.getDisplayName());
      parent = parent.getParent();
    }
    Collections.reverse(parentSections);
    return SUtility.join(parentSections, "/");
  }

  public InspectorLink setNature(String nature) {
    this.nature = nature;
    return this;
  }

  public String getNature() {
    return nature;
  }

  public String getHtml() {
    return String.format("<a href=\"%s\">%s</a>", getPath(), getName());
  }

}
