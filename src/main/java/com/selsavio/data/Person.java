/*
 * Holds first and last names as DBStrings, each starting as a new DBString.
 * getFirstNameFieldDescription builds a new description bound to property "FirstName" on every
 * call. personFieldDescription nests a copy of it under a "Person" parent, so that copy's parent
 * is the Person description and the Person link section path reads "Person".
 */
package com.selsavio.data;

import com.selsavio.util.DBString;

public class Person {

	private DBString firstName = new DBString();
	
	private DBString lastName = new DBString();
	
	public void setFirstName(DBString firstName) {
		this.firstName = firstName;
	}

	public DBString getFirstName() {
		return firstName;
	}

	public Boolean isFirstNameValid() {
	  return getFirstName().isNotEmpty();
	}
	
  public void setLastName(DBString lastName) {
    this.lastName = lastName;
  }

  public DBString getLastName() {
    return lastName;
  }

  public static final FieldDescription getFirstNameFieldDescription() {
    FieldDescription fd = new FieldDescription().setProperty("FirstName", DBString.class);
    return fd;
  }

  public static final FieldDescription personFieldDescription = new FieldDescription()
  .setDisplayName("Person").setChildren(new FieldDescription[]{Person.getFirstNameFieldDescription().copy()});

}
