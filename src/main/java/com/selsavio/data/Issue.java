/*
 * Holds an issue's creator and assignee. creatorFieldDescription is the very same instance as
 * Person.personFieldDescription, so any change to one is seen through the other.
 */
package com.selsavio.data;

public class Issue {

  private Person creator;

  private Person assignedTo;

  public Person getCreator() {
    return creator;
  }

  public void setCreator(Person creator) {
    this.creator = creator;
  }

  public static final FieldDescription creatorFieldDescription = Person.personFieldDescription;

  public Person getAssignedTo() {
    return assignedTo;
  }

  public void setAssignedTo(Person assignedTo) {
    this.assignedTo = assignedTo;
  }

}
